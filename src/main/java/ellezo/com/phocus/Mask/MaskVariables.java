/*
 * Groups mask-editing state, including mode, transfer mode, stroke list, brush size, touch phase,
 * last touch coordinates, paints and a canvas, as fields with no methods. The private fields can't
 * be read or set from outside the class.
 */
package ellezo.com.phocus.Mask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Xfermode;

import java.util.ArrayList;

/**
 * Holds the same mode constants and brush state fields as MaskUpdateView.
 */
public class MaskVariables {
    /**
     * Uses the same values, 10 to 12, as the MaskUpdateView constants, so mode numbers mean the
     * same in both classes.
     */
    public static final int MODE_REMOVE = 10;
    public static final int MODE_DRAW = 11;
    public static final int MODE_NONE = 12;

    Paint maskPaint = new Paint();
    public int Mode = MODE_NONE;
    private Xfermode xfermode = null;
    private ArrayList<FingerPath> paths = new ArrayList<>();

    /* Touch parameters*/
    int brushSize = 30;
    private int touchStart = 0;
    private int touchMove = 1;
    private int touchUp = 2;
    int touchMode = touchStart;
    private Paint mPaint;
    private float mX, mY;
    private Path mPath;
    /**
     * Minimum movement, in pixels, that the constant name implies for extending a stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;

    Canvas canvasBitmap = new Canvas();

    // Touch point for visual purposes;
    Paint touchPaint = new Paint();
    Point touchPoint = new Point();

}
