// Plain stand-in for Play services vision (not served): an image frame handed to a detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
