package ellezo.com.phocus;

import android.graphics.PointF;

/**
 * One mark that ProcessingView draws over a face: the face's oval or one of its landmarks.
 */
public class Drawing {
    /**
     * These are the values for setDrawingType: the face's oval or a landmark.
     */
    public static final int FACE_DRAWING = 0;
    public static final int LANDMARK_DRAWING = 1;

    int drawingType;
    PointF centerPoint;
    int faceWidth;
    int faceHeight;

    public void setDrawingType(int drawingType) {
        this.drawingType = drawingType;
    }

    /**
     * The point is stored, not copied, so later changes to it move the mark.
     */
    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
    }

    public void setFaceWidth(int faceWidth) {
        this.faceWidth = faceWidth;
    }

    public void setFaceHeight(int faceHeight) {
        this.faceHeight = faceHeight;
    }
}
