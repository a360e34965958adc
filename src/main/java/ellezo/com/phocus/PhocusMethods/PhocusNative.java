/*
 * Runs an image effect pipeline in native code on OpenCV Mats and reports the results to a
 * listener. The object holds a full-size image, a mask and a feather Mat, and passes their native
 * addresses to JNI functions. setMask turns the mask into 8-bit grayscale and at once derives the
 * feather from the image and mask, so the image must be set first. Each execute method starts an
 * AsyncTask: onPreExecute runs on the UI thread and calls the listener, doInBackground runs the
 * native call, and onPostExecute hands the result to the listener. Tasks change the shared Mats in
 * place, and the native object handle is created once and reused.
 */
package ellezo.com.phocus.PhocusMethods;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.PhocusNativeListener;

public class PhocusNative {

    /**
     * Handle to the native object; 0 means not yet created. Whichever runs first,
     * initializeFaceNet or the curve task, creates it, and both reuse it afterwards.
     */
    private long objPtr = 0;
    public long facesPtr = 0;
    private Activity activity;
    private Context context;
    private PhocusNativeListener phocusNativeListener;
    /**
     * Downscaled copies that executeApplyAllEffects fills by resizing and
     * BackgroundApplyAllEffects reads.
     */
    private Mat imageThumbnail = new Mat();
    private Mat maskThumbnail = new Mat();
    private Mat featherThumbnail = new Mat();
    private Mat image = new Mat();
    private Mat mask = new Mat();
    private Mat feather = new Mat();
    /**
     * Written by native ApplyEffect. It stays empty until the first single-effect run allocates it
     * at the image's size and type.
     */
    private Mat output = new Mat();
    private String caffeModelFile;
    private String configFile;
    /**
     * Passed unchanged to ApplyEffect by both the single-effect and all-effects tasks.
     */
    int blurSize= 30;
    /**
     * Selects the effect for ApplyEffect and ApplyCurveEffect and is reported back to the
     * listener; the all-effects task ignores it.
     */
    private int Mode = 0;
    public int curveMode = 0;
    /**
     * Control points for the curve effect. They must be set before executeApplyCurveEffect,
     * because the background step reads their x and y.
     */
    public Point p0;
    public Point p1;
    public Point p2;

    /***
     * PhocusNativeObject Constructor
     * @param activity
     * @param context
     */
    public PhocusNative(Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
        // Copies both model assets into the files directory at construction, so the context must
        // already give access to assets; initializeFaceNet later passes these paths to native
        // code.
        caffeModelFile = getPath("res10_300x300_ssd_iter_140000_fp16.caffemodel");
        configFile = getPath("deploy.prototxt");
    }

    /**
     * GetFeather fills feather from img and mask through their native addresses, so all three Mats
     * must stay alive for the call.
     */
    private void PreparedToApplyEffect(Mat img, Mat mask, Mat feather){
        long addrImg = img.getNativeObjAddr();
        long addrMask = mask.getNativeObjAddr();
        long addrFeather = feather.getNativeObjAddr();
        GetFeather(addrImg, addrMask, addrFeather);
        // Logs the feather Mat itself; a second Java Mat on its native address would free it twice.
        System.out.println("(PreparedToApplyEffect)feather = " + feather);
    }

    /***
     * Getter of image
     * @return
     */
    public Mat getImage() {
        return image;
    }

    /***
     * Setter of image
     * @param image
     */
    public void setImage(Mat image) {
        this.image = new Mat();
        this.image = image;
        System.out.println("(PhocusNative.setImage)image = " + image);
        System.out.println("(PhocusNative.setImage)configFile = " + configFile +" modelFile = " + caffeModelFile);
    }

    /***
     * Getter of mask
     * @return
     */
    public Mat getMask() {
        return mask;
    }

    /***
     * Setter of mask mat
     * @param mask
     */
    public void setMask(Mat mask) {
        // Converts in place, so the caller's Mat changes too. Only inputs with three or more
        // channels are converted to gray.
        if(mask.channels()>2)
        {
            Imgproc.cvtColor(mask,mask, Imgproc.COLOR_BGRA2GRAY);
        }
        // convertTo changes only the depth. With one channel this gives CV_8UC1.
        mask.convertTo(mask, CvType.CV_8UC1);
        System.out.println("( PhocusNative.setMask()) mask = " + mask);
        System.out.println("(PhocusNative.setMask()) image = " + image);
        this.mask = mask;
        // The feather is recomputed on every call from the image held now, so setImage must come
        // first.
        PreparedToApplyEffect(image, mask, feather);
        System.out.println("mask setted");

    }

    /**
     * Stores the Mat as given, with no gray conversion and no feather update.
     */
    public void setRawMask(Mat rawMask){
        this.mask = rawMask;
    }

    /***
     * For initializing facenet
     */
    public void initializeFaceNet(){
        long imgPtr = image.getNativeObjAddr();
        long maskPtr = mask.getNativeObjAddr();
        // The native object is built once from the current mask; later calls only re-run
        // initialization with the latest image, mask and model paths.
        if (objPtr == 0) objPtr = createPhocusObject(maskPtr);
        initializePhocusNative(objPtr, imgPtr, maskPtr, caffeModelFile, configFile);
    }

    /**
     * For setting up a listener
     * @param phocusNativeListener
     */
    public void setPhocusNativeListener(PhocusNativeListener phocusNativeListener)
    {
        this.phocusNativeListener = phocusNativeListener;
    }


    /**
     * For calling smart selection function on mask
     */
    public void executeSmartSelection()
    {
        // A new task is created on each call, because an AsyncTask instance can run only once.
        new BackgroundSmartSelection().execute();
    }

    /**
     * For calling effect function on mask
     */
    public void executeApplyEffect(){
        new BackgroundApplyEffect().execute();
    }

    /**
     * For calling ApplyAllEffect native function
     */
    public void executeApplyAllEffects()
    {
        System.out.println("(ExecuteApplyAllEffects)image = " + image );
        System.out.println("(ExecuteApplyAllEffects)mask = " + mask );
        System.out.println("(ExecuteApplyAllEffects)feather = " + feather );
        // Example: a 1200x800 image gives ratio 8 (see calculateRequiredScaleFactor), so the
        // thumbnail is 150x100. Mask and feather are divided by the same ratio.
        int ratio = calculateRequiredScaleFactor(image.width(), image.height());
        Size sizeLowRes = new Size(image.width() / ratio, image.height() / ratio);
        Size sizeMaskLowRes = new Size(mask.width() / ratio, mask.height() / ratio);
        Size sizeFeatherLowRes = new Size(feather.width() / ratio, feather.height() / ratio);
        Imgproc.resize(image, imageThumbnail, sizeLowRes);
        Imgproc.resize(mask, maskThumbnail, sizeMaskLowRes);
        Imgproc.resize(feather, featherThumbnail, sizeFeatherLowRes);
        new BackgroundApplyAllEffects().execute();
    }

    /**
     * For calling ApplyCurveEffect native function
     */
    public void executeApplyCurveEffect(){
        new BackgroundApplyCurveEffect().execute();
    }

    /**
     * For calculating how many times we should scale image to make it nice for processing
     * (in order to keep good speed and good quality)
     * @param width
     * @param height
     * @return
     */
    private int calculateRequiredScaleFactor(int width, int height)
    {
        // Halves each side until it is at most 200, doubling that side's divisor each time, and
        // returns the larger divisor so both sides end up at most 200. Example: 1200 -> 600 -> 300
        // -> 150 gives dw=8, and 800 -> 400 -> 200 gives dh=4, so the result is 8. Sides of 200 or
        // less give 1.
        int dw = 1;// devide width according to this number
        int dh = 1;// devide height according to this number
        int ws = width;// remaining width = ws
        int hs = height;// remaining height = hs
        while (ws > 200) {
            dw = dw * 2;
            ws = ws / 2;
        }
        while (hs > 200) {
            dh = dh * 2;
            hs = hs / 2;
        }
        return Math.max(dw, dh);
    }

    public void setMode(int mode){
        Mode = mode;
    }

    public void setBlurSize(int blurSize){
        this.blurSize = blurSize;
    }

    /***
     * Copies an asset file into the app's files directory and returns its path
     * @param file: file name
     * @return string path
     */
    private String getPath(String file) {
        // Overwrites any file of the same name on each call. If the copy fails it logs the error
        // and returns an empty string.
        AssetManager assetManager = context.getAssets();
        try {
            BufferedInputStream in = new BufferedInputStream(assetManager.open(file));
            // Sizes the buffer from available(), the asset's remaining length, and reads until it
            // is full, as one read may return only part of it.
            byte[] buff = new byte[in.available()];
            new DataInputStream(in).readFully(buff);
            in.close();
            File myFile = new File(context.getFilesDir(), file);
            FileOutputStream out = new FileOutputStream(myFile);
            out.write(buff);
            out.close();
            return myFile.getAbsolutePath();
        } catch (IOException e) {
            Log.i("ReadFile", "Failed to upload a file");
        }
        return "";
    }
    /**
     * This is a native methods for smart selection
     *
     * @param maskAddr: pointer of mask
     */
    public static native void SmartSelection(long maskAddr, long imgAddr, long outputAddr);
    /**
     * The three control points are passed as separate x and y ints, after the native object
     * handle.
     */
    public static native void ApplyCurveEffect(long objAddr, long img, long Mask, long output, int Mode, int curvemode, int x0, int y0, int x1, int y1, int x2, int y2);
    /**
     * Unlike the static natives, these two are instance methods.
     */
    public native long createPhocusObject(long maskPtr);
    public native long deletePhocusObject(long objPtr);
    public static native long DetectFaces(long imgAddr, String caffemodel, String deployfile);
    public static native void GetFeather(long imgAddr, long maskAddr, long featherAddr);
    public static native void ApplyEffect(long imgAddr, long maskAddr, long featherAddr, long outputAddr, int Mode, int curveMode, int blurSize);
    public static native void initializePhocusNative(long objAddr, long imgAddr, long maskAddr, String modelFile, String configFile);
    public static native void ApplyFilter(long imgAddr, long maskAddr, long featherAddr, long outputAddr, int value, int sigma);

    /**
     *******************************************
     * Background classes of AsyncTask
     *******************************************
     */

    public class BackgroundSmartSelection extends AsyncTask<Void, Void, Void>
    {
        /**
         * Receives the native selection result, which is handed to the listener; the shared mask
         * field is not replaced.
         */
        Mat outputMask = new Mat();
        long maskAddr = 0;
        long imageAddr = 0;
        long outputMaskAddr = 0;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and uses only the addresses captured in onPreExecute.
            SmartSelection(maskAddr, imageAddr, outputMaskAddr);
            return null;
        }

        @Override
        protected void onPreExecute() {
            if(phocusNativeListener != null)
                phocusNativeListener.onSmartPreExecute();
            // Refers to the shared mask, not a copy, so the gray conversion below changes
            // PhocusNative's mask.
            Mat mask = PhocusNative.this.mask;
            if(mask.channels() > 2){
                Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2GRAY);
                if(mask.type() != CvType.CV_8UC1)
                    mask.convertTo(mask, CvType.CV_8UC1);
            }
            // Addresses are read after conversion, because cvtColor and convertTo may reallocate
            // the Mat's data.
            maskAddr = mask.getNativeObjAddr();
            imageAddr = image.getNativeObjAddr();
            outputMaskAddr = outputMask.getNativeObjAddr();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(phocusNativeListener != null)
                phocusNativeListener.onSmartPostExecute(outputMask);
            super.onPostExecute(aVoid);
        }
    }

    public class BackgroundApplyEffect extends AsyncTask<Void, Void, Void>{

        /**
         * Captured on the UI thread in onPreExecute and used by the native call in doInBackground.
         */
        long maskAddr, imgAddr, outputAddr, featherAddr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(phocusNativeListener != null)
                phocusNativeListener.onApplyEffectPreExecute(Mode);
            // Brings the inputs to the layouts the native effect is given: a one-channel mask, a
            // three-channel image and a three-channel feather.
            if(mask.channels() > 2){
                Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2GRAY);
                mask.convertTo(mask, CvType.CV_8UC1);
            }
            if(image.channels() > 3){
                Imgproc.cvtColor(image, image, Imgproc.COLOR_BGRA2BGR);
                image.convertTo(image, CvType.CV_8UC3);
            }
            if(feather.channels() > 3){
                Imgproc.cvtColor(feather, feather, Imgproc.COLOR_BGRA2BGR);
                feather.convertTo(feather, CvType.CV_8UC1);
            }

            // These addresses are taken before the empty checks below, so each Mat replaced there
            // has its address read again.
            maskAddr = mask.getNativeObjAddr();
            imgAddr = image.getNativeObjAddr();
            featherAddr = feather.getNativeObjAddr();
            outputAddr = output.getNativeObjAddr();

            System.out.println("(BackgroundApplyEffectPreExecute)mask = " + String.valueOf(mask));
            System.out.println("(BackgroundApplyEffectPreExecute)image = " + String.valueOf(image));
            System.out.println("(BackgroundApplyEffectPreExecute)output = " + String.valueOf(output));
            System.out.println("(BackgroundApplyEffectPreExecute)feather = " + String.valueOf(feather));
            // in case feather is not initiated
            if(feather.width() == 0 || feather.height() == 0 ){
                // Builds the feather at the mask's size with the image's type and fills it through
                // GetFeather. The new Mat has a new native address, so featherAddr is refreshed
                // afterwards.
                feather = new Mat(mask.size(), image.type());
                PreparedToApplyEffect(image, mask, feather);
                System.out.println("(BackgroundApplyEffectPreExecute)feather renewed = " + String.valueOf(feather));
                featherAddr = feather.getNativeObjAddr();
            }
            // in case output is not initiated
            if(output.width() == 0 || output.height() == 0){
                // Allocates output at the image's size and type on the first run and refreshes
                // outputAddr to match.
                output = new Mat(image.size(), image.type());
                System.out.println("(BackgroundApplyEffectPreExecute)output renewed = " + String.valueOf(output));
                outputAddr = output.getNativeObjAddr();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The native code writes into output itself, so output holds the result.
            ApplyEffect(imgAddr, maskAddr, featherAddr, outputAddr, Mode, curveMode, blurSize);
            System.out.println("(BackgroundApplyEffect)outputAddr = " + outputAddr);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Copies the result so the listener owns its own Mat; later runs write into the shared
            // output again.
            Mat outputMat = new Mat();
            output.copyTo(outputMat);
            if(phocusNativeListener != null)
                phocusNativeListener.onApplyEffectPostExecute(Mode, outputMat);
        }
    }

    public class BackgroundApplyCurveEffect extends AsyncTask<Void, Void, Void>
    {
        /**
         * Shadows the outer output field and starts empty. It is cloned below and replaced with
         * the native result.
         */
        Mat output = new Mat();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(phocusNativeListener != null)
                phocusNativeListener.onApplyCurveEffectPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Unlike the other tasks, this one converts the shared Mats on the worker thread.
            if (mask.channels() > 2) {
                Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2GRAY);
                mask.convertTo(mask, CvType.CV_8UC1);
            }

            if (image.channels() > 3) {
                Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB);
                image.convertTo(image, CvType.CV_8UC3);
            }
            // Works on clones, so the native call can't change the shared Mats. The output is
            // therefore written into a clone of output. The clones are held until the call is
            // done, so the collector can't free them under it.
            Mat maskClone = mask.clone();
            Mat imageClone = image.clone();
            Mat outputClone = output.clone();
            long maskAddr = maskClone.getNativeObjAddr();
            long imgAddr = imageClone.getNativeObjAddr();
            long outputAddr = outputClone.getNativeObjAddr();
            // Creates the native object from the shared mask, not the clone, if initializeFaceNet
            // has not already done so.
            if (objPtr == 0) objPtr = createPhocusObject(mask.getNativeObjAddr());

            System.out.println("mask = " + String.valueOf(mask));
            System.out.println("image = " + String.valueOf(image));
            System.out.println("output = " + output);
            // Passes the three Points' coordinates as ints, in the order p0, p1, p2.
            ApplyCurveEffect(objPtr, imgAddr, maskAddr, outputAddr, Mode, curveMode, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y);
            System.out.println("curveMode = " + curveMode);
            maskClone.release();
            imageClone.release();
            // The clone now holds the native result and becomes this task's output, which
            // onPostExecute gives to the listener.
            output = outputClone;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            phocusNativeListener.onApplyCurveEffectPostExecute(output);
        }
    }

    public class BackgroundApplyAllEffects extends AsyncTask<Void, Void, Void>
    {
        /**
         * Collects one Mat per effect that produced a non-empty result.
         */
        ArrayList<Mat> outputs = new ArrayList<Mat>();
        long outputAddr, imgAddr, maskAddr, featherAddr;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phocusNativeListener.onApplyAllEffectsPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Converts the thumbnails in place, as the single-effect task does for the full-size
            // Mats.
            if (maskThumbnail.channels() > 2) {
                Imgproc.cvtColor(maskThumbnail, maskThumbnail, Imgproc.COLOR_BGR2GRAY);
                maskThumbnail.convertTo(maskThumbnail, CvType.CV_8UC1);
            }

            if (imageThumbnail.channels() > 3) {
                Imgproc.cvtColor(imageThumbnail, imageThumbnail, Imgproc.COLOR_BGRA2BGR);
                imageThumbnail.convertTo(imageThumbnail, CvType.CV_8UC3);
            }

            if(featherThumbnail.channels() > 3)
            {
                Imgproc.cvtColor(featherThumbnail, featherThumbnail, Imgproc.COLOR_BGRA2BGR);
                featherThumbnail.convertTo(featherThumbnail, CvType.CV_8UC1);
            }
            maskAddr = maskThumbnail.getNativeObjAddr();
            imgAddr = imageThumbnail.getNativeObjAddr();
            featherAddr = featherThumbnail.getNativeObjAddr();

            System.out.println("imageThumbnail = " + String.valueOf(imageThumbnail));

            // Runs effect modes 0 to 7 on the same thumbnail inputs, with a fresh output Mat for
            // each. Mode is ignored here, while curveMode and blurSize stay the same for every
            // run.
            for(int i = 0; i < 8; i++) {
                Mat output = new Mat();
                outputAddr = output.getNativeObjAddr();

                ApplyEffect(imgAddr, maskAddr, featherAddr, outputAddr, i, curveMode, blurSize);
                // The native code wrote into output itself, which is kept as the result.
                if (output.cols() > 0 && output.rows() > 0) {
                    // Empty results are skipped, so the list can hold fewer than eight Mats, and a
                    // position in it need not match the mode number.
                    outputs.add(output);
                }
                System.out.println("output = " + output);
                System.out.println("Effect Number : " + i);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hands the whole list to the listener on the UI thread after all eight runs.
            phocusNativeListener.onApplyAllEffectsPostExecute(outputs);
        }
    }
}
