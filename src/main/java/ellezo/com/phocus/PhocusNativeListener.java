/*
 * Paired before and after callbacks for smart selection, an effect chosen by id, a curve effect
 * and all effects at once; each after call receives the resulting Mat or list of Mats.
 */
package ellezo.com.phocus;

import java.util.ArrayList;

import org.opencv.core.Mat;

public interface PhocusNativeListener {
        void onSmartPreExecute();
        void onSmartPostExecute(Mat result);
        void onApplyEffectPreExecute(int effectId);
        void onApplyEffectPostExecute(int effectId,Mat result);
        void onApplyCurveEffectPreExecute();
        void onApplyCurveEffectPostExecute(Mat result);
        void onApplyAllEffectsPreExecute();
        void onApplyAllEffectsPostExecute(ArrayList<Mat> result);
    }
