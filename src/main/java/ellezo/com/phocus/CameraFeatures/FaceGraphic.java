/*
 * Draws an overlay that blacks out the camera view except for a circular window around each
 * detected face, edged by a yellow ring. updateFaces stores the latest detections, and draw walks
 * them twice: first it paints filled yellow circles, then it clears slightly smaller ones with a
 * CLEAR transfer mode. calculateRadius separately starts a timer on the main thread that shrinks
 * the shared radius field step by step.
 */
package ellezo.com.phocus.CameraFeatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;

import ellezo.com.phocus.R;
import ellezo.com.phocus.Utils;

public class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float FACE_POSITION_RADIUS = 10.0f;
    private Context mContext;

    private int mFaceId;
    private volatile Face mFace;
    private SparseArray<Face> mFaces;
    /**
     * A Paint fills by default, so circles drawn with it are solid yellow discs.
     */
    private Paint mFaceCirclePaint = new  Paint();
    private Paint mFaceCleaningPaint;
    int colorBack;

    public int radius;



    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        mFaceCirclePaint.setAntiAlias(true);
        mFaceCirclePaint.setStrokeWidth(3);
        mFaceCirclePaint.setColor(Color.YELLOW);

        mFaceCleaningPaint = new Paint();
        mFaceCleaningPaint.setAntiAlias(true);
        // CLEAR wipes pixels to transparent instead of painting them.
        mFaceCleaningPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        colorBack = overlay.getContext().getResources().getColor(R.color.colorTransparentBackground);
    }

    public void setId(int id){
        mFaceId = id;
    }

    // Update the position/characteristics of the face within the overlay.
    public void updateFace(Face face){
        mFace = face;
        // setContext must have been called first, since the screen width is read from mContext.
        radius = Utils.getScreenWidth(mContext);
        postInvalidate();
    }

    public void setContext(Context context){
        mContext = context;
    }

    public void updateFaces(Detector.Detections<Face> detections) {
        mFaces = detections.getDetectedItems();
    }

    @Override
    public void draw(Canvas canvas){
        canvas.drawColor(Color.BLACK);
        if(mFaces != null){
            for(int i = 0; i < mFaces.size(); i ++){
                Face face = mFaces.valueAt(i);
                // A null face ends the whole draw and skips every face after it.
                if(face == null)
                    return;
                // The radius averages half the canvas width and half the face width: a canvas 1080
                // wide and a face 200 wide give (540 + 100) / 2 = 320.
                radius = (int)(canvas.getWidth() / 2 + face.getWidth() / 2) / 2;
                canvas.drawCircle(translateX(face.getPosition().x + face.getWidth() / 2 ),
                        translateY(face.getPosition().y + face.getHeight() / 2),
                        radius, mFaceCirclePaint);
            }
            // Clear the inside of each circle so the camera preview shows through.
            for(int i = 0; i < mFaces.size(); i ++){
                Face face = mFaces.valueAt(i);
                if(face == null)
                    return;
                radius = (int)(canvas.getWidth() / 2 + face.getWidth() / 2) / 2;
                // Two pixels smaller than the yellow disc, so a 2-pixel ring stays visible around
                // the cleared window.
                canvas.drawCircle(translateX(face.getPosition().x + face.getWidth() / 2 ),
                        translateY(face.getPosition().y + face.getHeight() / 2),
                        radius - 2, mFaceCleaningPaint);
            }
        }
    }
    public void calculateRadius(Canvas canvas, Face face){
        int baseRadius = canvas.getWidth() * 3 / 2;
        int faceRadius = (int)(canvas.getWidth() / 2 + face.getWidth() / 2) / 2;
        int difference = baseRadius - faceRadius;
        // Splits the shrink into ten steps: a canvas 1080 wide and a face 200 wide give base 1620,
        // target 320, difference 1300 and a step of 130.
        final int interval = difference  / 10;
        radius = baseRadius;


        // The CountDownTimer is created on the main looper so its callbacks run there. It ticks
        // about every 100 ms for one second, and each tick subtracts one step from radius.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(1000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        radius = radius - interval;

                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }
        });

    }

    @Override
    public boolean contains(float x, float y){
        // Never reports a hit, so touches never select this graphic.
        return false;
    }
}
