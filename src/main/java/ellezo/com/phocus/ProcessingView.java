/*
 * Draws a photo and animates face-detection results over it. setBitmap scales the photo to the
 * screen and runs Google Play services face detection, which fills faceList, landmarks and
 * drawings. It then starts a 7000 ms CountDownTimer. Each tick raises drawingIndex and invalidates
 * the view, and onDraw reveals the shapes one at a time in a fixed order: a face oval, then each
 * landmark's dot followed by lines from it to every landmark of the same face.
 */
package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.List;

public class ProcessingView extends View {

    /**
     * The number of faces from the last detection; it is only updated when the detector is
     * operational.
     */
    int faceCounter;
    Bitmap photo;
    SparseArray<Face> faceList = new SparseArray<>();
    /**
     * Landmark positions from all faces together, in detection order; setCounter uses their count
     * to size the tick interval.
     */
    ArrayList<PointF> landmarks = new ArrayList<>();
    Paint mFacePaint, mLandmarkPaint, mLinePaint;
    /**
     * A face entry followed by one entry per landmark of that face, repeated for each face.
     */
    ArrayList<Drawing> drawings = new ArrayList<>();
    CountDownFinishListener countDownFinishListener;

    public ProcessingView(Context context) {
        super(context);

        init();
    }

    public ProcessingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void setCountDownFinishListener(CountDownFinishListener countDownFinishListener) {
        this.countDownFinishListener = countDownFinishListener;
    }

    public void init() {
        mFacePaint = new Paint();
        mFacePaint.setColor(Color.WHITE);
        mFacePaint.setStrokeWidth(3.0f);
        mFacePaint.setStyle(Paint.Style.STROKE);
        mFacePaint.setAntiAlias(true);

        mLandmarkPaint = new Paint();
        mLandmarkPaint.setColor(Color.WHITE);
        mLandmarkPaint.setStyle(Paint.Style.FILL);
        mLandmarkPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(1.0f);
        mLinePaint.setAntiAlias(true);
    }

    public void setBitmap(Bitmap bitmap) {
        photo = bitmap;

        // photo has to be assigned before this call, because resizeBitmapToFitScreen reads its
        // size from photo rather than from its argument.
        photo = resizeBitmapToFitScreen(photo);

        detectFaces(photo);

        setCounter();
    }


    public Bitmap resizeBitmapToFitScreen(Bitmap bitmap) {
        float maxHeight = Utils.getScreenHeight(getContext());
        float maxWidth = Utils.getScreenWidth(getContext());

        float imageHeight = photo.getHeight();
        float imageWidth = photo.getWidth();

        float scale;
        // A landscape photo is fitted to the screen width and a portrait or square one to the
        // screen height, keeping the aspect ratio. Example on a 1080x1920 screen: 2000x1500 gives
        // scale 0.75 and 1080x810; 1500x2000 gives 1440x1920.
        if (imageWidth > imageHeight) {
            scale = imageHeight / imageWidth;

            imageHeight = (int) (scale * maxWidth);
            imageWidth = (int) (maxWidth);
        }

        else {
            scale = imageWidth / imageHeight;

            imageWidth = (int) (scale * maxHeight);
            imageHeight = (int) (maxHeight);
        }

        // The filter flag is false, so scaling uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmap, (int) imageWidth, (int) imageHeight, false);
    }

    public void detectFaces(Bitmap bitmap) {
        // Tracking is off because each call analyses a single still image; all landmarks are
        // requested because onDraw draws them and links them with lines.
        FaceDetector detector = new FaceDetector.Builder(getContext())
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .setTrackingEnabled(false)
                .build();

        Frame frame = new Frame.Builder().setBitmap(bitmap).build();

        // The shapes of an earlier photo are dropped first; when the detector is not operational,
        // no faces are found.
        faceList.clear();
        landmarks.clear();
        drawings.clear();
        if (detector.isOperational()) {
            faceList = detector.detect(frame);
            faceCounter = faceList.size();
            for (int i = 0; i < faceList.size(); i++) {
                Face face = faceList.valueAt(i);

                PointF centerPoint = new PointF();
                // The centre is the top-left position plus half the face box. Half the width and
                // height are stored, which fits the face oval's radii.
                centerPoint.x = face.getPosition().x + face.getWidth() / 2.0f;
                centerPoint.y = face.getPosition().y + face.getHeight() / 2.0f;

                Drawing drawing = new Drawing();
                drawing.setDrawingType(Drawing.FACE_DRAWING);
                drawing.setCenterPoint(centerPoint);
                drawing.setFaceWidth((int) (face.getWidth() / 2.0f));
                drawing.setFaceHeight((int) (face.getHeight() / 2.0f));

                List<Landmark> faceLandmarks = face.getLandmarks();
                drawings.add(drawing);
                for (Landmark landmark : faceLandmarks) {
                    landmarks.add(landmark.getPosition());

                    Drawing landmarkDrawing = new Drawing();
                    landmarkDrawing.setDrawingType(Drawing.LANDMARK_DRAWING);
                    landmarkDrawing.setCenterPoint(landmark.getPosition());
                    drawings.add(landmarkDrawing);
                }
            }
        }
        // The detector is released after each call, because setBitmap builds a new one every time.
        detector.release();
    }

    private int drawingIndex = 0;
    private boolean isDrawable = false;
    private CountDownTimer countDownTimer;
    public void setCounter(){
        drawingIndex = 0;
        // The tick interval spreads 7000 ms over the face count plus the landmark circles plus
        // landmarks squared, matching the shapes drawn in onDraw. With no faces this divides by
        // zero and the float result casts to Integer.MAX_VALUE.
        final int time = (int) (7000.0F/(faceList.size() + landmarks.size() + landmarks.size() * landmarks.size()));
        // CountDownTimer needs a Looper thread, so it is started from a main-looper post. A timer
        // still running for an earlier photo is stopped first.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Example: one face with 8 landmarks gives 1 + 8 + 64 = 73 shapes and a
                        // tick interval of 7000 / 73 = 95 ms after truncation, so about one shape
                        // appears per tick.
                        countDownTimer = new CountDownTimer(7000, time) {
                            public void onTick(long millisUntilFinished) {
                                // Each tick lets one more shape through onDraw's check that total
                                // is less than drawingIndex.
                                drawingIndex++;

                                isDrawable = true;

                                // invalidate only schedules a redraw; onDraw runs later on the UI
                                // thread.
                                invalidate();

                                isDrawable = false;
                            }

                            public void onFinish() {
                            }
                        }.start();
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (photo != null)
            canvas.drawBitmap(photo, 0, 0, new Paint());

        // total numbers the shapes in drawing order, and a shape is drawn only once drawingIndex
        // is larger than its number. Example: with drawingIndex 3, the oval (1) and the first
        // landmark dot (2) are drawn but its first line (3) is not.
        int total = 0;
        for (int i = 0; i < faceList.size(); i++) {
            total++;
            Face face = faceList.valueAt(i);

            RectF rectF = new RectF();
            rectF.top = face.getPosition().y;
            rectF.left = face.getPosition().x;
            rectF.right = face.getPosition().x + face.getWidth();
            rectF.bottom = face.getPosition().y + face.getHeight();
            if (total < drawingIndex)
                canvas.drawOval(rectF, mFacePaint);

            for (int j = 0; j < face.getLandmarks().size(); j++) {
                total++;
                Landmark landmark = face.getLandmarks().get(j);

                if (total < drawingIndex)
                    canvas.drawCircle(landmark.getPosition().x, landmark.getPosition().y, 2.0f, mLandmarkPaint);

                // Every landmark is joined to every landmark of the same face, itself included,
                // which gives the squared count used in setCounter.
                for (int k = 0; k < face.getLandmarks().size(); k++) {
                    total++;
                    Landmark landmark2 = face.getLandmarks().get(k);
                    if (total < drawingIndex)
                        canvas.drawLine(landmark.getPosition().x, landmark.getPosition().y, landmark2.getPosition().x, landmark2.getPosition().y, mLinePaint);
                }
            }
        }

        System.out.println("total = " + total);
    }


    /**
     * Callback with finish and tick hooks; setCountDownFinishListener stores it in
     * countDownFinishListener.
     */
    public interface CountDownFinishListener {
        void onFinish();
        void onTick();
    }
}
