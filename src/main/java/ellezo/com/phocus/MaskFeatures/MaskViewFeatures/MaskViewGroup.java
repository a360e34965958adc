/*
 * Hosts the photo, a MaskView brush overlay and a plan label, and drives the mask pipeline behind
 * them. setOriginalBitmap stores the photo, waits for layout to size the overlay, then starts the
 * AI pass. That pass runs face detection on the calling thread, then person segmentation in the
 * background, scaled back to the photo's size. The magic button merges the painted strokes with
 * the current mask and refines the result with smartSelection. Both passes end in
 * setMaskAndRender, which replaces mask and featherMask and re-renders processedBitmap; listener
 * gets a started call and a finished call around each pass.
 */
package ellezo.com.phocus.MaskFeatures.MaskViewFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.DeeplabProcessor;
import ellezo.com.phocus.PhocusMethods.Helper;
import ellezo.com.phocus.PhocusMethods.PhocusEffect;
import ellezo.com.phocus.R;

/**
 * The older editor's mask editor: the photo with a brush overlay. Given a photo it runs the AI
 * pass (segmentation to a mask and its feather, then the portrait render); the magic wand refines
 * the AI mask plus the painted strokes with grabcut; save hands the rendered photo on.
 */
public class MaskViewGroup extends RelativeLayout {

    public interface OnListener {
        void onMaskChanged(Mat mat);
        void onPhocusAIStarted(boolean hasImageFace);
        void onPhocusAIFinished(Mat fMask, Mat mask, boolean hasImageFace);
        void onPhocusGrabcutStarted();
        void onPhocusGrabcutFinished();
        void onSaveFinished();
    }

    /** The portrait render's blur, for a 1000 pixel photo. */
    static final int BLUR_SIZE = 30;
    /**
     * Longer side of the copy fed to segmentation; the photo is scaled so its longer side becomes
     * this size, for example 2052x1026 becomes 513x257, with 256.5 rounded up.
     */
    static final int AI_INPUT_SIZE = 513;

    /**
     * Must be set before the work posted by setOriginalBitmap runs, because runAI and the save
     * button call it directly.
     */
    OnListener listener;
    ImageView imageView;
    MaskView maskView;
    TextView planView;
    PhocusEffect phocusEffect;

    Bitmap originalBitmap;
    /**
     * Starts equal to originalBitmap and is replaced by each render; getProcessedBitmap returns
     * whichever is current.
     */
    Bitmap processedBitmap;
    Mat originalMat;
    /**
     * Single-channel mask at the photo's size, written only by setMaskAndRender; runGrabcut uses
     * it as the base seed, so the AI pass has to finish before the magic wand is used.
     */
    Mat mask;
    Mat featherMask;
    boolean hasImageFace;
    public boolean isSubscribed;

    public MaskViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mask_view_group_features, this);
        phocusEffect = new PhocusEffect(context);
        imageView = findViewById(R.id.image_view);
        maskView = findViewById(R.id.mask_view);
        planView = findViewById(R.id.tv_plan);
        // The overlay's touch callbacks are all no-ops here; the strokes are read from the overlay
        // only when the magic wand runs.
        maskView.setTouchListener(new MaskView.TouchListener() {
            @Override
            public void onXYChanged(float x, float y) {
            }

            @Override
            public void onUp() {
            }

            @Override
            public void onMove() {
            }

            @Override
            public void onCancel() {
            }
        });
        findViewById(R.id.brushButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setMode(MaskView.MODE_DRAW);
            }
        });
        findViewById(R.id.eraserButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setMode(MaskView.MODE_REMOVE);
            }
        });
        findViewById(R.id.undoButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setUndo();
            }
        });
        findViewById(R.id.redoButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setRedo();
            }
        });
        findViewById(R.id.magicButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runGrabcut();
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save only signals the listener; the rendered photo is available from
                // getProcessedBitmap.
                listener.onSaveFinished();
            }
        });
        // The plan label is set once at construction, so checkSubscriptionStatus must be called
        // again to show a later change.
        checkSubscriptionStatus();
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the photo; once laid out, readies the brush overlay at its size and starts the AI
     * pass.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        processedBitmap = bitmap;
        originalMat = Helper.bitmapToMat(bitmap);
        imageView.setImageBitmap(bitmap);
        // Posting defers the work until the overlay has been laid out, so its real size is known;
        // the max with 1 guards against a zero size if it is still unmeasured.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                maskView.init(new Point(originalBitmap.getWidth(), originalBitmap.getHeight()),
                        new Point(Math.max(1, maskView.getWidth()), Math.max(1, maskView.getHeight())));
                runAI();
            }
        });
    }

    public Bitmap getProcessedBitmap() {
        return processedBitmap;
    }

    /**
     * Reads the stored plan ("SubscriptionStatus", "isSubscribed") and shows it.
     */
    public void checkSubscriptionStatus() {
        // Defaults to the free plan when nothing is stored.
        isSubscribed = getContext().getSharedPreferences("SubscriptionStatus", Context.MODE_PRIVATE).getBoolean("isSubscribed", false);
        planView.setText(isSubscribed ? R.string.plan_pro : R.string.plan_free);
    }

    boolean detectFaces(Bitmap bitmap) {
        FaceDetector detector = new FaceDetector.Builder(getContext()).build();
        SparseArray<Face> faces = new SparseArray<>();
        // When the detector is not operational, the empty array stays, so the photo counts as
        // having no face.
        if (detector.isOperational()) {
            faces = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
        }
        // The detector is built and released for each call.
        detector.release();
        return faces.size() > 0;
    }

    void runAI() {
        // Face detection runs on the calling thread before the background task starts, so its
        // result is ready for onPhocusAIStarted.
        hasImageFace = detectFaces(originalBitmap);
        listener.onPhocusAIStarted(hasImageFace);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The model is loaded on the first run; if loading fails, getPersonMask returns an
                // all-black mask and the whole photo is treated as background.
                if (!DeeplabProcessor.isInitialized()) {
                    DeeplabProcessor.initialize(getContext());
                }
                float ratio = (float) AI_INPUT_SIZE / Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
                Bitmap input = Bitmap.createScaledBitmap(originalBitmap, Math.max(1, Math.round(originalBitmap.getWidth() * ratio)),
                        Math.max(1, Math.round(originalBitmap.getHeight() * ratio)), true);
                Mat aiMask = Helper.bitmapToMat(DeeplabProcessor.getPersonMask(input));
                // COLOR_RGBA2GRAY takes the four-channel Mat made from the mask bitmap down to the
                // single channel the rest of the pipeline uses.
                Imgproc.cvtColor(aiMask, aiMask, Imgproc.COLOR_RGBA2GRAY);
                // Brought back to the photo's exact size so mask and originalMat line up pixel for
                // pixel.
                Imgproc.resize(aiMask, aiMask, originalMat.size());
                // Rendering also runs in the background; only the view update and the callbacks
                // run in onPostExecute.
                setMaskAndRender(aiMask);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                imageView.setImageBitmap(processedBitmap);
                listener.onMaskChanged(mask);
                listener.onPhocusAIFinished(featherMask, mask, hasImageFace);
            }
        }.execute();
    }

    /**
     * Grabcut seeded with the AI mask and the strokes painted as foreground.
     */
    void runGrabcut() {
        listener.onPhocusGrabcutStarted();
        // The painted strokes are captured before the task starts, so strokes made during the pass
        // are not included.
        final Mat painted = maskView.getMask();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Mat seed = new Mat();
                Imgproc.resize(painted, seed, originalMat.size());
                // A per-pixel maximum acts as a union: a pixel is seeded as foreground if either
                // the AI mask or a stroke marks it.
                Core.max(seed, mask, seed);
                setMaskAndRender(phocusEffect.smartSelection(seed, originalMat));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                imageView.setImageBitmap(processedBitmap);
                listener.onMaskChanged(mask);
                listener.onPhocusGrabcutFinished();
            }
        }.execute();
    }

    /**
     * Keeps the mask and its feather, and renders the portrait effect with them.
     */
    void setMaskAndRender(Mat newMask) {
        // Converted to 8-bit depth so both passes leave mask with the same depth.
        newMask.convertTo(newMask, CvType.CV_8UC1);
        mask = newMask;
        featherMask = Helper.getFeatherMask(originalMat, mask);
        // A clone is passed, so whatever portraitEffect does to its mask argument leaves the
        // stored mask untouched.
        Mat output = phocusEffect.portraitEffect(originalMat, mask.clone(), featherMask, BLUR_SIZE);
        output.convertTo(output, CvType.CV_8UC3);
        Imgproc.cvtColor(output, output, Imgproc.COLOR_RGB2BGR);
        processedBitmap = Helper.matToBitmap(output);
    }
}
