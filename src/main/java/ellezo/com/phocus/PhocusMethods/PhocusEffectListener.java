package ellezo.com.phocus.PhocusMethods;

import org.opencv.core.Mat;

import java.util.ArrayList;

/**
 * Hears when PhocusEffect's background tasks start and finish; each call runs on the main thread.
 */
public interface PhocusEffectListener {
    /**
     * Called on the main thread before the single-effect task starts; its result arrives in
     * onApplyEffectPostExecute.
     */
    void onApplyEffectPreExecute();
    void onApplyEffectPostExecute(Mat processedMat);

    void onApplyAllEffectsPreExecute();
    void onApplyAllEffectsPostExecute(ArrayList<Mat> thumbnail);

    void onSmartPreExecute();
    void onSmartPostExecute(Mat smartMask);
}
