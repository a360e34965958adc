/*
 * Callbacks for reporting a new OpenCV mask or a portrait tap.
 */
package ellezo.com.phocus.Fragments;

import org.opencv.core.Mat;

public interface EditFragmentListener {

    void onMaskChanged(Mat mask);
    void onPortraitTapped();
}
