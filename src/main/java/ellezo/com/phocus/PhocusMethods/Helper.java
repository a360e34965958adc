package ellezo.com.phocus.PhocusMethods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import java.io.IOException;
import java.io.InputStream;

import ellezo.com.phocus.Phocus;

/**
 * Image helpers shared by the effects, the mask views and the board.
 */
public class Helper {

    /** The longest side a photo keeps when it is read for the board. */
    static final int MAX_SIDE = 3000;

    public static Mat bitmapToMat(Bitmap bitmap) {
        return Phocus.bitmapToMat(bitmap);
    }

    /**
     * Unlike Phocus.matToBitmap, the bitmap is ARGB_8888, so a mask's transparency survives.
     */
    public static Bitmap matToBitmap(Mat mat) {
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    /**
     * Reads the photo behind the Uri upright (EXIF orientation applied), halved while its longer
     * side is over 3000 pixels; null when it cannot be read.
     */
    public static Bitmap normalizeImageForUri(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; no pixels are decoded.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Example: an 8000x6000 photo gives a sample size of 4, so it decodes at 2000x1500.
            // Bounds that cannot be read leave the sample size at 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // Each pass opens a fresh stream, since the previous one has been read.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int orientation;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // A third stream; EXIF is read from the source itself, not from the decoded
                // bitmap.
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            } else if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                matrix.postScale(-1, 1);
            }
            // An identity matrix means no rotation or flip was needed, so the decoded bitmap is
            // kept.
            if (!matrix.isIdentity()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Always returns a mutable ARGB_8888 copy, whatever config was decoded.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException | RuntimeException e) {
            System.out.println("normalizeImageForUri failed: " + e);
            return null;
        }
    }

    /**
     * The mask at the image's size with softened edges: 255 keeps the foreground in a blend, 0
     * the background.
     */
    public static Mat getFeatherMask(Mat image, Mat mask) {
        Mat feather = new Mat();
        // A mask with 4 channels is taken as RGBA, and any other multichannel mask as RGB.
        if (mask.channels() > 1) {
            Imgproc.cvtColor(mask, feather, mask.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_RGB2GRAY);
        } else {
            mask.copyTo(feather);
        }
        feather.convertTo(feather, CvType.CV_8UC1);
        Imgproc.resize(feather, feather, image.size());
        // Example: for an image whose longer side is 2000 pixels, 15 becomes a blur kernel of 31.
        int blur = adjustAmount(image.size(), 15);
        Imgproc.GaussianBlur(feather, feather, new Size(blur, blur), 0);
        return feather;
    }

    /**
     * Fills the masked area (non-zero pixels) from its surroundings, working on a copy whose
     * longer side is at most maxSide; the rest of the image is kept as it is.
     */
    public static Mat inpaintImage(Mat image, Mat mask, int maxSide) {
        // The scale is capped at 1, so the image is never enlarged. Example: maxSide 500 on
        // 2000x1000 gives 500x250.
        double scale = Math.min(1.0, (double) maxSide / Math.max(image.cols(), image.rows()));
        Size small = new Size(Math.max(1, Math.round(image.cols() * scale)), Math.max(1, Math.round(image.rows() * scale)));
        Mat smallImage = new Mat();
        Mat smallMask = new Mat();
        Imgproc.resize(image, smallImage, small);
        Imgproc.resize(mask, smallMask, small);
        // Any non-zero pixel becomes 255, including pixels softened by the resize.
        Imgproc.threshold(smallMask, smallMask, 0, 255, Imgproc.THRESH_BINARY);
        smallMask.convertTo(smallMask, CvType.CV_8UC1);
        Mat filled = new Mat();
        Photo.inpaint(smallImage, smallMask, filled, 3, Photo.INPAINT_TELEA);
        Imgproc.resize(filled, filled, image.size());
        Mat fullMask = new Mat();
        Imgproc.resize(mask, fullMask, image.size());
        Mat output = image.clone();
        // Only pixels that are non-zero in the full-size mask take the filled result.
        filled.copyTo(output, fullMask);
        return output;
    }

    /**
     * A blur amount given for a 1000 pixel image, scaled to the longer side of this size and made
     * an odd kernel size of at least 1. Example: 30 on a 2000x1500 image gives 61.
     */
    public static int adjustAmount(Size size, int amount) {
        double longer = Math.max(size.width, size.height);
        // Rounded before it is made odd, so 15 at 1000 pixels stays 15.
        return odd((int) Math.round(amount * longer / 1000.0));
    }

    /** Resizes to the given width, keeping the aspect ratio. */
    public static Mat aspectResize(Mat input, int width) {
        Mat output = new Mat();
        // A width below 1 becomes 1; the height is rounded and is at least 1.
        width = Math.max(1, width);
        int height = Math.max(1, (int) Math.round((double) input.rows() * width / input.cols()));
        Imgproc.resize(input, output, new Size(width, height));
        return output;
    }

    /** The nearest odd number at or above n, and at least 1. Example: 4 gives 5, 0 gives 1. */
    public static int odd(int n) {
        if (n < 1) {
            return 1;
        }
        return n % 2 == 0 ? n + 1 : n;
    }

    /**
     * Applies a morphology operation (Imgproc.MORPH_ERODE = 0, MORPH_DILATE, ...) with an
     * elliptic kernel of the given size.
     */
    public static Mat applyMorph(Mat input, int size, int operation) {
        Mat output = new Mat();
        // The kernel size is made odd so that it has a center pixel; 4 becomes 5.
        int k = odd(size);
        Imgproc.morphologyEx(input, output, operation, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(k, k)));
        return output;
    }
}
