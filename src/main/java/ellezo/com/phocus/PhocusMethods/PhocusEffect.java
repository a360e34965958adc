/*
 * Turns a photo and a subject mask into stylised portraits with OpenCV. Callers fill the instance
 * fields through processImage, processAllImages or processSmartSelection, and each of these starts
 * an AsyncTask. The task's background step runs applyEffectWithMode, applyAllEffects or the
 * grabcut-based smartSelection, and its UI-thread callbacks pass the result to the
 * PhocusEffectListener. Each of the eight modes mixes layers through optimizedAlphaBlend, which
 * weights a subject layer against a changed background layer by a feathered mask and runs Curve
 * lookup tables over either the inputs or the result, as curveMode picks. Face positions from the
 * vision FaceDetector are cached in faceList for the modes that brighten faces.
 */
package ellezo.com.phocus.PhocusMethods;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * One instance holds a single job's inputs and outputs in its fields, and the background tasks
 * read them there, so start a new process call only after the previous task's post-execute
 * callback.
 */
public class PhocusEffect {
    /**
     * Tone-curve settings used by optimizedAlphaBlend; changeCurve replaces its point lists.
     */
    Curve curve;
    /**
     * Blur strength for the portrait and bokeh kernels; the lighting-based modes pass it to
     * optimizedAlphaBlend as the morph setting.
     */
    int blurSize;
    Mat image;
    /**
     * Subject mask; smart selection replaces it with a 0/255 mask, and some effects resize it in
     * place.
     */
    Mat mask;
    /**
     * Result of the last single-effect job, read by BackgroundApplyEffect.onPostExecute.
     */
    Mat output;
    /**
     * Blend weight per pixel (255 keeps the subject layer, 0 the background layer); processImage
     * does not build it, so it must come earlier from processAllImages, setMask or setFeather.
     */
    Mat feather;
    /**
     * Null means detectFaces must run before the next contrast step; an empty array means
     * detection ran and found no faces.
     */
    SparseArray<Face> faceList;
    Context context;
    /**
     * Effect index 0 to 7 read by the no-argument applyEffectWithMode.
     */
    int mode;
    /**
     * 0 runs the allPts curve over the blended result; any other value runs the foreground and
     * background curves over the blend inputs instead.
     */
    int curveMode = 0;
    /**
     * Must be set before any process call, because each task calls it in onPreExecute.
     */
    PhocusEffectListener phocusEffectListener;

    /*
        This class is used to apply effects to images
     */

    public PhocusEffect(Context context) {
        this.context =context;
        curve = new Curve() ;
    }
    /**
     * Stores one job and starts BackgroundApplyEffect; the listener receives the result through
     * onApplyEffectPostExecute, and feather is used as it already stands.
     */
    public void processImage(Context context, Mat image, Mat mask, int blurSize, int mode) {
        this.context =context;
        this.image = image;
        this.mask = mask;
        this.blurSize = blurSize;
        this.mode = mode;
        new BackgroundApplyEffect().execute();
    }

    /**
     * Prepares mask and feather for a full-size image, then renders a thumbnail of each of the
     * eight modes in the background.
     */
    public void processAllImages(Context context, Mat image, Mat mask, int blurSize) {
        System.out.println("image = " + image);
        System.out.println("mask = " + mask);

        // A colour mask is reduced in place to one 8-bit channel, since the blend reads exactly
        // one alpha value per pixel.
        if (mask.channels() > 2) {
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2GRAY);
            mask.convertTo(mask, CvType.CV_8UC1);

        }
        this.context =context;
        this.image = image;
        this.mask = mask;
        this.blurSize = blurSize;
        // The feather is built here, before the task starts, so applyAllEffects can read it on the
        // worker thread.
        this.feather = Helper.getFeatherMask(image, mask);

        new BackgroundApplyAllEffects().execute();
    }

    // To process smart selection
    public void processSmartSelection(Mat image, Mat mask) {
        // Only image and mask are set; the refined mask replaces the field and is passed to
        // onSmartPostExecute.
        this.image = image;
        this.mask = mask;
        new BackgroundSmartSelection().execute();
    }

    /**
     * Refines a rough subject mask with one grabcut pass at reduced size and returns a 0/255 mask
     * at the mask's original size.
     */
    public Mat smartSelection(Mat mask, Mat image) {

        // Smart Selection
        int width = mask.width();
        int height = mask.height();
        Mat resizedMask = resizeTo(mask, 500); // Reduce the size of the image to speed up grabcut
        Mat resizedImage = resizeTo(image, 500); // Reduce the size of the image to speed up grabcut
        Imgproc.resize(resizedMask, resizedMask, resizedImage.size()); // grabcut needs both at one size
        Mat result = grabcut(resizedMask, resizedImage);
        Mat output = compareProcess(result);
        // Scales back to the size read at the start; for example, a 2000x1000 pair is cut at
        // 500x250 and the result returns to 2000x1000.
        resizeToOriginal(output, width, height);

        return output;
    }

    // Function used to apply grabcut to image
    public Mat grabcut(Mat mask, Mat image) {
        // The seed starts as 0 (certain background) everywhere, and pixels set in the input mask
        // become 3 (probable foreground), so grabcut can only take pixels away from the subject,
        // never add them.
        Mat resizedMask = new Mat(mask.size(), mask.type(), new Scalar(0.0));
        Mat resizedImage = image.clone();
        // The background and the foreground models are used in the process internally so we need to create and pass them to the function
        Mat bgModel = new Mat();
        Mat fgModel = new Mat();
        // The last grabCut argument, 1, starts it from the mask, so this full-image rectangle
        // plays no part in the seeding; the argument before it asks for one iteration.
        Rect roi = new Rect(0, 0, mask.cols(), mask.rows());
        resizedMask.setTo(new Scalar(3.0), mask);
        try {
            // grabCut needs a 3-channel 8-bit image, so alpha is dropped; if this conversion or
            // the cut throws, the seed of 0s and 3s is returned unchanged.
            Imgproc.cvtColor(resizedImage, resizedImage, Imgproc.COLOR_BGRA2BGR);
            // Apply a grabcut
            Imgproc.grabCut(resizedImage, resizedMask, roi, bgModel, fgModel, 1, 1);
        } catch (Exception e) {
            System.out.println("exception = " + e);
        }
        return resizedMask;
    }


    // Keeps the pixels marked as definite (1) or probable (3) foreground; the result is written into the given mask
    public Mat compareProcess(Mat mask) {
        long startTime = System.nanoTime();
        Mat background = new Mat();
        Mat foreground = new Mat();
        // Single-element 8-bit Mats act as scalars in compare; each compare writes 255 where
        // equal, and the two matches never overlap, so the sum is a plain 0/255 mask.
        Mat three = new Mat(1, 1, 0, new Scalar(3.0));
        Mat one = new Mat(1, 1, 0, new Scalar(1.0, 0.0));
        Core.compare(mask, one, background, Core.CMP_EQ);
        Core.compare(mask, three, foreground, Core.CMP_EQ);
        // The sum is written into the argument, so the grabcut result itself is overwritten and
        // returned.
        Core.add(background, foreground, mask);
        long endTime = System.nanoTime(); // Debugging
        long duration = (endTime - startTime) / 1000000;
        return mask;
    }

    /**
     * Resizes in place, so the caller's Mat takes the new size.
     */
    public void resizeToOriginal(Mat mask, int originalWidth, int originalHeight) {
        Size newSize = new Size();
        newSize.height = originalHeight;
        newSize.width = originalWidth;
        Imgproc.resize(mask, mask, newSize);
    }

    /**
     * Scales a copy so its longer side equals newSize and the aspect ratio is kept; for example,
     * 1200x800 becomes 500x333 and 1000x1500 becomes 333x500, while square images take the second
     * branch.
     */
    public Mat resizeTo(Mat input, int newSize) {
        Mat img = input.clone();
        Size size = new Size();
        int width = input.width();
        int height = input.height();
        if (width > height) {
            float aspectRatio = ((float) height / (float) width);
            size.height = newSize * aspectRatio;
            size.width = newSize;
        } else if (height >= width) {
            // Then we have a tall image
            float aspectRatio = ((float) width / (float) height);
            size.height = newSize;
            size.width = newSize * aspectRatio;
        }
        Imgproc.resize(img, img, size);
        return img;
    }

    // select the function depending on the current mode
    public Mat applyEffectWithMode() {
        Mat output = new Mat();
        // Modes 0 and 7 receive the image and mask fields themselves, so portraitEffect's in-place
        // mask resize reaches the field; the other modes get clones of those two. feather is
        // passed uncloned except in mode 6. Mode 1 is the lighting effect followed by the level
        // shift in curveEffect, and mode 2 is the lighting effect turned grey.
        switch (mode) {
            case 0:
                output = portraitEffect(image, mask, feather, blurSize);
                break;
            case 1:
                output = curveEffect(lightingEffect(image.clone(), mask.clone(), feather, blurSize, context));
                break;
            case 2:
                output = monoEffect(image.clone(), mask.clone(), feather, blurSize, context);
                break;
            case 3:
                output = splashEffect(image.clone(), mask.clone(), feather);
                break;
            case 4:
                output = fadeEffect(image.clone(), feather);
                break;
            case 5:
                output = stylizeEffect(image.clone(), mask.clone(), feather, context);
                break;
            case 6:
                output = detailEffect(image.clone(), mask.clone(), feather.clone(), context);
                break;
            case 7:
                output = bokehEffect(image, mask, feather, blurSize);
                break;
        }

        output.convertTo(output, CvType.CV_8UC3); // Effects can return a 32 bit float type
        // The conversion above saturates float values to 0..255, and this red-blue swap then
        // applies to every mode alike.
        Imgproc.cvtColor(output, output, Imgproc.COLOR_RGB2BGR);
        // The faces found belong to this image at this size; the next call detects its own.
        faceList = null;
        return output;
    }

    // select the function depending on mode passed to it
    public Mat applyEffectWithMode(Mat input_image, Mat input_mask, Mat input_feather, int input_mode) {
        // Same dispatch as the no-argument form, but on the given thumbnails; it leaves faceList
        // in place, so faces found during mode 1 are reused by mode 2.
        Mat output = new Mat();
        switch (input_mode) {
            case 0:
                output = portraitEffect(input_image, input_mask, input_feather, blurSize);
                break;
            case 1:
                output = curveEffect(lightingEffect(input_image.clone(), input_mask.clone(), input_feather, blurSize, context));
                break;
            case 2:
                output = monoEffect(input_image.clone(), input_mask.clone(), input_feather, blurSize, context);
                break;
            case 3:
                output = splashEffect(input_image.clone(), input_mask.clone(), input_feather);
                break;
            case 4:
                output = fadeEffect(input_image.clone(), input_feather);
                break;
            case 5:
                output = stylizeEffect(input_image.clone(), input_mask.clone(), input_feather, context);
                break;
            case 6:
                output = detailEffect(input_image.clone(), input_mask.clone(), input_feather.clone(), context);
                break;
            case 7:
                output = bokehEffect(input_image, input_mask, input_feather, blurSize);
                break;
        }

        output.convertTo(output, CvType.CV_8UC3); // Effects can return a 32 bit float type
        Imgproc.cvtColor(output, output, Imgproc.COLOR_RGB2BGR);
        return output;
    }

    // to apply all the effects of the given image
    public ArrayList<Mat> applyAllEffects() {
        ArrayList<Mat> output = new ArrayList<>();
        System.out.println("feather = " + feather);
        Mat input_image = new Mat();
        Mat input_feather = new Mat();
        Mat input_mask = new Mat();
        // For example, with a 1200x800 image the width halves 1200, 600, 300, 150 (factor 8) and
        // the height 800, 400, 200 (factor 4), so sf is 8 and the thumbnails are 150x100.
        int sf = calculateRequiredScaleFactor(image.width(), image.height());
        Size size = new Size(image.width() / sf, image.height() / sf);
        Imgproc.resize(image, input_image, size);
        // Mask and feather are scaled to the same thumbnail size so the per-pixel blend lines up.
        Imgproc.resize(mask, input_mask, size);
        Imgproc.resize(feather, input_feather, size);
        System.out.println("imageThumb = " + input_image);
        System.out.println("maskThumb = " + input_mask);
        System.out.println("featherThumb = " + input_feather);
        // The loop order fixes the list order: entry i of the result is mode i.
        int modesCount = 8;
        for (int i = 0; i < modesCount; i++) {
            output.add(applyEffectWithMode(input_image, input_mask, input_feather, i));
        }
        faceList = null; // Set faces to null in order to detect new faces for each image
        return output;
    }

    // function that calculates the scale factor by which the image must be reduced to apply the effects
    private int calculateRequiredScaleFactor(int originWidth, int originHeight) {
        // Each side is halved with integer division until it is at most 200, doubling its factor
        // each time; the larger factor wins, so both thumbnail sides end up at most 200, and sides
        // of 200 or less give 1.
        int needed = 200;
        int widthSF = 1;
        int heightSF = 1;
        while (originWidth > needed) {
            originWidth = originWidth / 2;
            widthSF *= 2;
        }
        while (originHeight > needed) {
            originHeight = originHeight / 2;
            heightSF *= 2;
        }
        return Math.max(widthSF, heightSF);
    }

    // function that detects/finds the faces in the given image
    private void detectFaces(Mat inputImage) {
        SparseArray temp = new SparseArray<>();
        SparseArray<Face> faceList;
        // The vision API takes a Bitmap; matToBitmap needs an 8-bit Mat with 1, 3 or 4 channels
        // and a bitmap of the same size.
        Bitmap mbitmap = Bitmap.createBitmap(inputImage.width(), inputImage.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(inputImage, mbitmap);

        // A new detector is built and released on every call; tracking is off because each call is
        // one still frame.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .setTrackingEnabled(false)
                .build();

        Frame frame = new Frame.Builder().setBitmap(mbitmap).build();
        // If the detector is not operational, temp stays an empty array, so the contrast loop sees
        // zero faces rather than null.
        if (detector.isOperational()) {
            temp = detector.detect(frame);
        }
        detector.release();
        faceList = temp;
        // Face coordinates are in pixels of inputImage at the size it had here.
        this.faceList = faceList;
    }

    /**
     * Background blur that keeps the subject sharp: a copy made by Helper.inpaintImage with the
     * mask is blurred with a kernel reduced for large images, then placed under the original by
     * the feather.
     */
    public Mat portraitEffect(Mat inputImage, Mat inputMask, Mat feather, int blur) {
        Mat outputColor = new Mat();
        Mat inputBGR = new Mat();
        Mat output = new Mat();
        Imgproc.cvtColor(inputImage, inputBGR, Imgproc.COLOR_RGBA2BGR);
        Imgproc.resize(inputMask, inputMask, inputBGR.size());
        outputColor = Helper.inpaintImage(inputBGR, inputMask, 300);
        Mat invertedMask = new Mat();
        Core.bitwise_not(inputMask, invertedMask);
        Mat outputMono = Helper.inpaintImage(inputBGR, invertedMask, 300);

        // Large images pass a smaller amount to adjustAmount: mod is 4 above 2000 px on either
        // side and 2 above 1000; for example, a 1500x1000 photo with blur 40 passes 20.
        int mod = 1;
        if (inputBGR.cols() > 2000 || inputBGR.rows() > 2000) {
            mod = 4;
        } else if (inputBGR.cols() > 1000 || inputBGR.rows() > 1000) {
            mod = 2;
        }
        int adjBlur = Helper.adjustAmount(inputBGR.size(), blur / mod);
        outputColor = Helper.aspectResize(outputColor, outputColor.cols() / mod);
        outputMono = Helper.aspectResize(outputMono, outputMono.cols() / mod);
        outputColor = Helper.aspectResize(outputColor, outputColor.cols());
        outputMono = Helper.aspectResize(outputMono, outputMono.cols());
        Mat newFeather = new Mat();
        Imgproc.resize(feather, newFeather, outputColor.size());
        // GaussianBlur accepts only odd positive kernel sides, or zero, so adjustAmount's result
        // must be one of these.
        Imgproc.GaussianBlur(outputColor, outputColor, new Size(adjBlur, adjBlur), 0);
        Imgproc.GaussianBlur(outputMono, outputMono, new Size(adjBlur, adjBlur), 0);
        Imgproc.resize(outputColor, outputColor, inputBGR.size());
        // The feather keeps the sharp original on the subject and the blurred layer elsewhere; the
        // two 0 arguments skip the feather blur and the morph.
        output = optimizedAlphaBlend(inputBGR, outputColor, feather, 0, 0);
        return output;
    }

    // to apply a bokeh effect on the given image
    private Mat bokehEffect(Mat inputImage, Mat bgMask, Mat featherMask, int blurSize) {
        Mat outputImage = new Mat();
        Mat inputBGR = new Mat();
        Mat blur = new Mat();
        Imgproc.cvtColor(inputImage, inputBGR, Imgproc.COLOR_RGBA2BGR);
        int newSize = Helper.adjustAmount(inputBGR.size(), blurSize);
        // The person is painted over with the background first, so the blur carries none of it.
        blur = Helper.inpaintImage(inputBGR, bgMask, 300);
        Imgproc.GaussianBlur(blur, blur, new Size(newSize, newSize), 0);
        // Reassigning the parameter leaves the blurSize field unchanged. Dilating with an ellipse
        // of about an eighth of the blur size spreads each bright spot into a round disc; for
        // example, blurSize 64 gives Helper.odd(8).
        blurSize = Helper.odd(blurSize / 8);
        Imgproc.dilate(blur, blur, Imgproc.getStructuringElement(Imgproc.CV_SHAPE_ELLIPSE, new Size(blurSize, blurSize), new Point(1, 1)));
        // A motion blur of 15 softens the feather before blending, so the edge between the sharp
        // subject and the dilated background is gradual.
        outputImage = optimizedAlphaBlend(inputBGR, blur, featherMask, 15, 0);
        return outputImage;
    }


    // to apply special contrast effect to the image
    public Mat applySpecialContrast(Mat inputImage, Mat featherMask, Context context) {
        // Detection runs only when no faces are cached, so every mode of one image and size reuses
        // the same faces; each single effect and each thumbnail set starts without any.
        if (faceList == null) detectFaces(inputImage);
        int numOfFaces = faceList.size();
        Mat output = new Mat();
        Mat faceMask;
        // output is the image brightened by 10% and faceAlpha the image at half brightness, both
        // saturated to 8 bits.
        inputImage.convertTo(output, CvType.CV_8UC3, 1.1, 0);
        // The mask starts all zero, so with no faces the whole blend takes the half-bright layer.
        faceMask = new Mat(featherMask.rows(), featherMask.cols(), CvType.CV_8UC1, new Scalar(0.0, 0.0, 0.0));
        Mat faceAlpha = new Mat();
        inputImage.convertTo(faceAlpha, CvType.CV_8UC3, 0.5, 0);
        for (int i = 0; i < numOfFaces; i++) {
            Rect face = new Rect();
            face.x = (int) faceList.valueAt(i).getPosition().x;
            face.y = (int) faceList.valueAt(i).getPosition().y;
            face.width = (int) faceList.valueAt(i).getWidth();
            face.height = (int) faceList.valueAt(i).getHeight();

            Point center = new Point();
            center.x = face.x + face.width / 2;
            center.y = face.y + face.height / 2;

            // Ellipse axes are half-lengths, so each filled ellipse is twice the face width and
            // four times its height around the box centre; for example, a 100x120 face at (50, 40)
            // gives centre (100, 100) and an ellipse 200 wide and 480 tall.
            Imgproc.ellipse(faceMask, center, new Size(face.width, face.height * 2),
                    0, 0, 360, new Scalar(255, 255, 255), -1, 8, 0);

        }
        Imgproc.resize(faceMask, faceMask, featherMask.size());
        // bitwise_and needs matching types; it keeps each ellipse only where the feather marks the
        // subject.
        faceMask.convertTo(faceMask, featherMask.type());
        Core.bitwise_and(faceMask, featherMask, faceMask);
        // Inside the face ellipses the brightened layer shows and elsewhere the half-bright one;
        // the large blur amount turns the mask edge into a soft transition.
        output = optimizedAlphaBlend(output, faceAlpha, faceMask, 500, 0);

        return output;
    }

    // to apply fade effect on the given image
    public Mat fadeEffect(Mat inputImage, Mat inputMask) {
        Mat inputColor = inputImage.clone();
        Mat outputColor = inputImage.clone();
        Mat outputBlend = new Mat();
        Mat outputMonoFade = new Mat();
        Imgproc.cvtColor(inputColor, outputBlend, Imgproc.COLOR_RGBA2BGR);
        Imgproc.cvtColor(outputBlend.clone(), outputMonoFade, Imgproc.COLOR_BGRA2GRAY);
        Imgproc.cvtColor(outputMonoFade, outputMonoFade, Imgproc.COLOR_GRAY2BGR);
        // outputColor is an even mix of the colour image and its grey copy, so it keeps half the
        // saturation.
        Core.addWeighted(outputBlend.clone(), 0.5, outputMonoFade.clone(), 0.5, 0.0, outputColor);
        // The mask is resized in place, and callers pass the feather field itself.
        Imgproc.resize(inputMask, inputMask, inputImage.size());
        Imgproc.resize(outputBlend, outputBlend, inputImage.size());
        // Feather 255 keeps the full-colour image on the subject, and feather 0 shows the
        // half-grey mix.
        outputColor = optimizedAlphaBlend(outputBlend, outputColor, inputMask, 0, 0);
        return outputColor;
    }

    // to apply splash effect on the given image
    public Mat splashEffect(Mat origin, Mat inputMask, Mat featherMask) {
        Mat outputColor = new Mat();
        Mat inputBlend = new Mat();
        Imgproc.cvtColor(origin, outputColor, Imgproc.COLOR_RGBA2BGR);
        Imgproc.cvtColor(origin, inputBlend, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(inputBlend, inputBlend, Imgproc.COLOR_GRAY2BGR);
        // The subject stays in colour, and everything outside the feather shows the grey copy.
        outputColor = optimizedAlphaBlend(outputColor, inputBlend, featherMask, 0, 0);
        return outputColor;
    }

    // to apply mono effect on the given image
    public Mat monoEffect(Mat inputImage, Mat inputMask, Mat featherMask, int blur, Context context) {
        Mat outputColor = new Mat();
        outputColor = lightingEffect(inputImage, inputMask, featherMask, blur, context);
        // The grey conversion comes after the lit blend, so the whole picture, subject included,
        // ends up grey.
        Imgproc.cvtColor(outputColor, outputColor, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(outputColor, outputColor, Imgproc.COLOR_GRAY2BGR);
        return outputColor;
    }

    // to apply lighting effect on to the given image
    public Mat lightingEffect(Mat inputImage, Mat inputMask, Mat featherMask, int blur, Context context) {
        Mat inputBlurred = new Mat();
        Mat outputImage = new Mat();
        Imgproc.cvtColor(inputImage, inputBlurred, Imgproc.COLOR_BGRA2BGR);
        Mat outputContrast = inputBlurred.clone();
        // Faces are brightened and the rest darkened before the subject is cut out against black.
        outputContrast = applySpecialContrast(outputContrast, featherMask.clone(), context);
        Imgproc.cvtColor(outputContrast, outputContrast, Imgproc.COLOR_RGB2BGR);
        Mat blackImage = new Mat(outputContrast.size(), outputContrast.type(), new Scalar(0, 0, 0));
        Imgproc.resize(inputMask, inputMask, outputContrast.size());
        Imgproc.resize(featherMask, featherMask, outputContrast.size());
        // Subject over black: feather 255 keeps the contrast image and 0 gives black. A motion
        // blur of 5 softens the edge, and blur then grows the lit area (above 50) or shrinks it
        // (below 50) by its distance from 50; for example, blur 70 dilates by adjustAmount(size,
        // 20), while blur 0 skips the morph.
        outputImage = optimizedAlphaBlend(outputContrast, blackImage, featherMask, 5, blur);
        return outputImage;
    }

    // to apply detail effect on the given image
    public Mat detailEffect(Mat inputImage, Mat inputMask, Mat featherMask, Context context) {
        Mat outputColor = inputImage.clone();
        // detailEnhance with spatial sigma 10 and range sigma 0.15 gives the subject layer
        // stronger fine texture.
        Photo.detailEnhance(inputImage, outputColor, 10, 0.15f);
        Mat blackImage = new Mat(inputImage.size(), inputImage.type());
        // The grey layer keeps the input's channel count, so both blend layers match.
        if (inputImage.clone().channels() == 3) {
            Imgproc.cvtColor(inputImage.clone(), blackImage, Imgproc.COLOR_BGR2GRAY);
            Imgproc.cvtColor(blackImage, blackImage, Imgproc.COLOR_GRAY2BGR);
        } else if (inputImage.clone().channels() == 4) {
            Imgproc.cvtColor(inputImage.clone(), blackImage, Imgproc.COLOR_BGRA2GRAY);
            Imgproc.cvtColor(blackImage, blackImage, Imgproc.COLOR_GRAY2BGRA);
        }
        outputColor = optimizedAlphaBlend(outputColor, blackImage, featherMask, 0, 0);
        // Red and blue are swapped here and again in applyEffectWithMode, so this mode comes out
        // in the input's channel order.
        Imgproc.cvtColor(outputColor, outputColor, Imgproc.COLOR_RGB2BGR);
        return outputColor;
    }

    //to apply style effect on the image
    public Mat stylizeEffect(Mat inputImage, Mat inputMask, Mat featherMask, Context context) {
        // Swaps red and blue in place; callers pass a clone.
        Imgproc.cvtColor(inputImage, inputImage, Imgproc.COLOR_BGR2RGB);
        Mat dst_gray = new Mat();
        Mat dst_color = new Mat();
        Mat dst_alpha = new Mat();
        // pencilSketch returns a grey sketch and a colour sketch; only the colour one is used,
        // mixed 50/50 with the photo.
        Photo.pencilSketch(inputImage, dst_gray, dst_color, 5, 0.2F, 0.05F);
        System.out.println("dst_color = " + dst_color + " blend = " + dst_alpha + " img = " + inputImage);
        Core.addWeighted(inputImage, 0.5, dst_color, 0.5, 0.0, dst_alpha);
        // The subject keeps the photo, and the background shows the sketch mix.
        dst_alpha = optimizedAlphaBlend(inputImage, dst_alpha, featherMask, 0, 0);
        return dst_alpha;
    }

    // function that applies the curve to be applied to the image
    public Mat curveEffect(Mat inputImage) {
        Mat output = new Mat();
        // Shift all levels down by 40, clamped at 0
        Mat withCurve = new Mat(1, 256, CvType.CV_8UC1);
        float i;
        for (i = 0; i < 256; i++) {
            float contrastMin = 40.0F;
            // For example, level 100 becomes 60, 30 becomes 0 and 255 becomes 215, so the image
            // darkens and the deep shadows go fully black.
            int newLevel = (int) Math.round(1 * (i - contrastMin) + 0);
            if (newLevel < 0) newLevel = 0;
            withCurve.put(0, (int) i, newLevel);
        }
        // Alpha is dropped and the data made 8-bit because LUT needs an 8-bit source; the same
        // table then maps each channel.
        Imgproc.cvtColor(inputImage, output, Imgproc.COLOR_BGRA2BGR);
        output.convertTo(output, CvType.CV_8UC3);
        ArrayList<Mat> rgbChannels = new ArrayList<Mat>();
        Core.split(output, rgbChannels);
        Core.LUT(rgbChannels.get(0), withCurve, rgbChannels.get(0));
        Core.LUT(rgbChannels.get(1), withCurve, rgbChannels.get(1));
        Core.LUT(rgbChannels.get(2), withCurve, rgbChannels.get(2));
        Core.merge(rgbChannels, output);
        return output;
    }

    //function that blends the image
    public Mat optimizedAlphaBlend(Mat foreground, Mat background, Mat alpha, int motionBlur, int medianBlur) {
        // The background is resized in place, so the caller's Mat changes size.
        Imgproc.resize(background, background, foreground.size());
        // With curveMode non-zero, the subject layer gets curve 1 (foregroundPts) and the
        // background layer curve 2 (backgroundPts) before mixing, and the result skips the
        // all-points curve below.
        if (curveMode != 0) {
            foreground = curve.applyCurve(foreground, 1);
            background = curve.applyCurve(background, 2);
        }

        Mat outputImage = new Mat(foreground.size(), foreground.type(), new Scalar(0.0));
        Mat alphaImage = alpha.clone();
        // Feather softening runs at size 320, so the cost of the blur and morph does not grow with
        // the image; the mask is scaled back to its size afterwards.
        if (motionBlur > 0) {
            alphaImage = Helper.aspectResize(alphaImage, 320);
            int newBlur = Helper.adjustAmount(alphaImage.size(), motionBlur);
            Imgproc.GaussianBlur(alphaImage, alphaImage, new Size(newBlur, newBlur), 0);
            if (medianBlur > 0) {
                int countAmount = Helper.adjustAmount(alphaImage.size(), Math.abs(50 - medianBlur));
                // Above 50 the region grows (dilate), below it shrinks (erode).
                if (medianBlur > 50) alphaImage = Helper.applyMorph(alphaImage, countAmount, Imgproc.MORPH_DILATE);
                else alphaImage = Helper.applyMorph(alphaImage, countAmount, Imgproc.MORPH_ERODE);
            }
            Imgproc.resize(alphaImage, alphaImage, alpha.size());
        }

        Imgproc.resize(alphaImage, alphaImage, foreground.size());

        // Alpha stays in 0..255 as float and is divided by 255 per pixel in the loop.
        alphaImage.convertTo(alphaImage, CvType.CV_32FC1);
        // Both layers and the output become 3-channel float, so the flat arrays line up with one
        // alpha value per three entries.
        if (background.channels() > 2) {
            Imgproc.cvtColor(background, background, Imgproc.COLOR_RGBA2RGB);
        }
        background.convertTo(background, CvType.CV_32FC3);
        if (foreground.channels() > 2) {
            Imgproc.cvtColor(foreground, foreground, Imgproc.COLOR_RGBA2RGB);
        }
        foreground.convertTo(foreground, CvType.CV_32FC3);
        if (outputImage.channels() > 2) {
            Imgproc.cvtColor(outputImage, outputImage, Imgproc.COLOR_RGBA2RGB);
        }
        outputImage.convertTo(outputImage, CvType.CV_32FC3);

        // The per-pixel loop runs over flat arrays; the alpha index j / 3 holds only because alpha
        // has one channel and the layers have three.
        int size = foreground.channels() * foreground.rows() * foreground.cols();
        float[] foregroundArray = new float[size];
        float[] backgroundArray = new float[size];
        float[] outputArray = new float[size];
        float[] alphaArray = new float[alphaImage.channels() * alphaImage.rows() * alphaImage.cols()];
        foreground.get(0, 0, foregroundArray);
        background.get(0, 0, backgroundArray);
        alphaImage.get(0, 0, alphaArray);

        for (int j = 0; j < size; j++) {
            float alphaComponent = (float) (alphaArray[j / 3] / 255.0);
            // For example, foreground 200, background 100 and alpha 64 give a = 0.251, so the
            // output is 200*0.251 + 100*0.749 = 125.1.
            outputArray[j] = foregroundArray[j] * alphaComponent + backgroundArray[j] * (float) (1.0 - alphaComponent);
        }
        outputImage.put(0, 0, outputArray);
        // Exactly one curve step runs per blend: here for curveMode 0, and above otherwise. With
        // non-empty point lists applyCurve returns 8-bit data, so this path yields CV_8UC3 while
        // the other yields CV_32FC3.
        if (curveMode == 0) {
            outputImage = curve.applyCurve(outputImage, 0);
        }
        return outputImage;
    }

    public Mat getImage() {
        return image;
    }

    public void setImage(Mat image) {
        this.image = image;
    }

    public Mat getMask() {
        return mask;
    }

    /**
     * Requires image to be set first: the feather is built from image and mask, then both the
     * feather and the caller's mask are resized in place to the image size.
     */
    public void setMask(Mat mask) {
        this.mask = mask;
        Mat feather = Helper.getFeatherMask(image, mask);
        this.feather = feather;
        Imgproc.resize(feather, feather, image.size());
        Imgproc.resize(mask, mask, image.size());
    }

    public Mat getFeather() {
        return feather;
    }

    public void setFeather(Mat feather) {
        this.feather = feather;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
    }

    public int getBlurSize() {
        return blurSize;
    }

    /**
     * pos also becomes curveMode, so choosing a curve also decides where optimizedAlphaBlend
     * applies curves. The list is stored by reference, so later edits by the caller show up in the
     * next render.
     */
    public void changeCurve(int pos, ArrayList<Point> points) {
        curveMode = pos;
        if (curveMode == 0) {
            curve.allPts = points;
        } else if (curveMode == 1) {
            curve.backgroundPts = points;
        } else {
            curve.foregroundPts = points;
        }
    }

    public void setPhocusEffectListener(PhocusEffectListener phocusEffectListener) {
        this.phocusEffectListener = phocusEffectListener;
    }

    private class BackgroundSmartSelection extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phocusEffectListener.onSmartPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            phocusEffectListener.onSmartPostExecute(mask);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; onPostExecute runs on the UI thread after this returns, so
            // it sees the new mask.
            mask = smartSelection(mask, image);
            return null;
        }
    }

    private class BackgroundApplyEffect extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phocusEffectListener.onApplyEffectPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            phocusEffectListener.onApplyEffectPostExecute(output);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result goes to the outer output field, which onPostExecute reads on the UI
            // thread.
            output = applyEffectWithMode();
            return null;
        }
    }

    private class BackgroundApplyAllEffects extends AsyncTask<Void, Void, Void> {
        /**
         * This list shadows the outer output field, so the thumbnails are held only here.
         */
        ArrayList<Mat> output = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phocusEffectListener.onApplyAllEffectsPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            phocusEffectListener.onApplyAllEffectsPostExecute(output);
        }

        @Override
        protected Void doInBackground(Void... params) {
            output = applyAllEffects();
            return null;
        }
    }


    /**
     * Three-point tone curves: one for the whole result and one each for the subject and
     * background layers.
     */
    public class Curve {
        ArrayList<Point> allPts;
        ArrayList<Point> backgroundPts;
        ArrayList<Point> foregroundPts;

        public Curve() {
            // After the y flip in applyCurve these points are (0, 0), (127, 128) and (255, 255);
            // all three fields share this one list until changeCurve replaces one.
            ArrayList<Point> pts = new ArrayList<>();
            pts.add(new Point(0.0, 255.0));
            pts.add(new Point(127.0, 127.0));
            pts.add(new Point(255.0, 0.0));
            allPts = pts;
            backgroundPts = pts;
            foregroundPts = pts;
        }


        // function that applies the curve
        public Mat applyCurve(Mat image, int index) {
            Point pt0 = new Point();
            Point pt1 = new Point();
            Point pt2 = new Point();
            Mat out = image.clone();
            // Index 0 reads allPts, 1 foregroundPts and 2 backgroundPts; the chosen list's first
            // three points become the low, middle and high control points.
            if (!foregroundPts.isEmpty() || !backgroundPts.isEmpty() || !allPts.isEmpty()) {
                if (index == 0) {// All pts
                    pt0 = allPts.get(0);
                    pt1 = allPts.get(1);
                    pt2 = allPts.get(2);
                } else if (index == 1) {// Front
                    pt0 = foregroundPts.get(0);
                    pt1 = foregroundPts.get(1);
                    pt2 = foregroundPts.get(2);
                } else if (index == 2) {// Back
                    pt0 = backgroundPts.get(0);
                    pt1 = backgroundPts.get(1);
                    pt2 = backgroundPts.get(2);
                }
                double amin = pt0.x, amid = pt1.x, amax = pt2.x;
                // Stored y runs downward, so the output level is 255 minus y; a point at y 255
                // means output 0.
                double bmin = 255 - pt0.y, bmid = 255 - pt1.y, bmax = 255 - pt2.y;
                double midMaxB = bmid - bmax;
                double maxMinB = bmax - bmin;
                double minMidB = bmin - bmid;
                double minMidA = amin - amid;
                double twiceMinMidA = minMidA * 2.0;
                double minMaxA = amin - amax;
                double midMaxA = amid - amax;
                // Two cubic segments joined at the middle point: [amin, amid] and (amid, 255]
                double A0 = (amin * midMaxB + amid * maxMinB + amax * minMidB) / (minMidA * twiceMinMidA * minMaxA * midMaxA);
                double maxMidB = bmax - bmid;
                double midTerm = amid * amid * maxMinB;
                double midMinB = bmid - bmin;
                double denominator = twiceMinMidA * minMaxA * midMaxA;
                double B0 = (amin * amin * maxMidB - ((-3.0 * bmin + bmid + bmax * 2.0) * amid + amax * 3.0 * minMidB) * amin + midTerm + amid * amax * midMinB
                        + amax * 2.0 * amax * minMidB) / denominator;
                double A1 = (amid - amin) * A0 / midMaxA;
                double B1 = (amin * 2.0 * amin * midMaxB + (amin * maxMidB + (2.0 * bmin + bmid - bmax * 3.0) * amax) * amid + 3.0 * amin * amax * maxMidB
                        + midTerm + amax * amax * midMinB) / denominator;
                Mat lookUp = new Mat(1, 256, CvType.CV_8UC1);
                for (int i = 0; i < 256; i++) {
                    double total;
                    // At i = amin, t is 0 and the first segment gives bmin; at i = amax the second
                    // segment gives bmax, so the curve meets both end points.
                    if (amin <= i && i <= amid) {
                        double t = i - amin;
                        total = A0 * t * t * t + t * B0 + bmin;
                    } else {
                        double t = i - amax;
                        total = A1 * t * t * t + t * B1 + bmax;
                    }

                    // Rounding and clamping keep each table entry a valid 8-bit level.
                    int color = (int) Math.round(total);
                    if (color < 0) {
                        color = 0;
                    }
                    if (color > 255) {
                        color = 255;
                    }
                    lookUp.put(0, i, color);
                }
                Mat converted = new Mat();
                // The input may be float or 4-channel; it is reduced to 8-bit 3-channel because
                // LUT needs an 8-bit source.
                Imgproc.cvtColor(image, converted, Imgproc.COLOR_BGRA2BGR);
                converted.convertTo(converted, CvType.CV_8UC3);
                ArrayList<Mat> rgbChannels = new ArrayList<Mat>();
                Core.split(converted, rgbChannels);
                Core.LUT(rgbChannels.get(0), lookUp, rgbChannels.get(0));
                Core.LUT(rgbChannels.get(1), lookUp, rgbChannels.get(1));
                Core.LUT(rgbChannels.get(2), lookUp, rgbChannels.get(2));
                // out first held a clone of the input; merge replaces it with the mapped 8-bit
                // channels.
                Core.merge(rgbChannels, out);
            }
            return out;
        }
    }
}
