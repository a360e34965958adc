package ellezo.com.phocus.segmentation;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

import java.util.Vector;

/**
 * A segmentation model: the class of each pixel of an image.
 */
public interface Segmentor {
    Vector<String> getLabels();

    /**
     * There are overloads for OpenCV and Android images, and both return a Segmentation.
     */
    Segmentation segmentImage(Mat mat);

    Segmentation segmentImage(Bitmap bitmap);
}
