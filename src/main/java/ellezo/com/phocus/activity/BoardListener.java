/*
 * Callbacks the board UI sends to its host: toolbar clicks, the selected effect mode, and edits to
 * the mask, blur size and curve points, which the host re-renders from.
 */
package ellezo.com.phocus.activity;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public interface BoardListener {
    void onBackClicked();
    void onExportClicked();

    void onPhocusClicked();

    void onCurveClicked(Boolean isFree);
    void onMagicWandClicked();
    void onBrushClicked();
    void onEraserClicked();

    void onModeSelected(int mode);
    void onMaskChanged(Mat newMask);
    void onBlurChanged(int newValue);
    void onCurveMidPointChanged(ArrayList<Point> newCurve, int pos);
}
