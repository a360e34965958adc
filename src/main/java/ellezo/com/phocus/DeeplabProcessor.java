package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import ellezo.com.phocus.segmentation.Segmentation;
import ellezo.com.phocus.segmentation.Segmentor;
import ellezo.com.phocus.segmentation.TFLiteObjectSegmentationAPIModel;

/**
 * Finds the person in a photo with the DeepLab segmentation model (a model asset and its labels)
 * and turns the result into a mask bitmap: white on the person, black elsewhere.
 */
public class DeeplabProcessor {
    static final String MODEL_FILE = "deeplabv3_257.tflite";
    static final String LABEL_FILE = "file:///android_asset/deeplab_labels.txt";
    /**
     * The model takes a 257x257 image with 3 channels and reports 21 classes per pixel.
     */
    static final int INPUT_SIZE = 257;
    static final int NUM_CLASSES = 21;
    static final String PERSON_LABEL = "person";

    private static Segmentor segmentor;

    public static synchronized boolean isInitialized() {
        return segmentor != null;
    }

    /** Loads the model; false when it cannot be loaded. */
    public static synchronized boolean initialize(Context context) {
        try {
            segmentor = TFLiteObjectSegmentationAPIModel.create(context.getAssets(), MODEL_FILE, LABEL_FILE,
                    INPUT_SIZE, INPUT_SIZE, 3, NUM_CLASSES, 1);
            return true;
        } catch (IOException | RuntimeException e) {
            System.out.println("DeeplabProcessor: model not loaded: " + e);
            return false;
        }
    }

    /**
     * The person mask for the bitmap, at the bitmap's size; all black when the model is not
     * loaded.
     */
    public static synchronized Bitmap getPersonMask(Bitmap bitmap) {
        // The mask is built at the model's size and only scaled to the bitmap's size at the end.
        // synchronized with initialize, so no mask is made while the model is loading.
        Bitmap mask = Bitmap.createBitmap(INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        // Without a model the mask stays all black, so nothing counts as person.
        if (segmentor != null) {
            // The input is stretched to a square; the final scale restores the bitmap's
            // proportions.
            Bitmap input = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true);
            Segmentation segmentation = segmentor.segmentImage(input);
            // indexOf gives -1 when the labels lack "person"; then no class matches and the mask
            // is all black.
            int person = segmentor.getLabels().indexOf(PERSON_LABEL);
            int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
            // Pixels outside the segmentation's width and height stay 0, which is transparent
            // black.
            for (int y = 0; y < segmentation.getHeight(); y++) {
                for (int x = 0; x < segmentation.getWidth(); x++) {
                    pixels[y * INPUT_SIZE + x] = segmentation.getPixelClass(x, y) == person ? Color.WHITE : Color.BLACK;
                }
            }
            mask.setPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        }
        // With filtering off, the scaled mask stays pure black and white, with no gray edges.
        return Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), false);
    }
}
