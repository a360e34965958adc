// Plain stand-in for Play services vision (not served): a point of a face.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
    PointF position;
    int type;

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
