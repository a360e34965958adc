// Plain stand-in for Play services vision (not served): a detected face. The stand-in detector
// finds none, so no instance is made here.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public class Face {
    PointF position;
    float width;
    float height;
    List<Landmark> landmarks;

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
