/*
 * Runs person segmentation off the main thread. The caller sets a bitmap, a context and a
 * listener, then calls executeAI. The listener is told before the work starts, and again on the
 * main thread with the resulting mask as an OpenCV Mat. The background step scales the bitmap so
 * its longer side is 513 pixels before asking DeeplabProcessor for the person mask.
 */
package ellezo.com.phocus.PhocusMethods;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.opencv.core.Mat;

import ellezo.com.phocus.DeeplabProcessor;
import ellezo.com.phocus.crop.ImageUtils;

public class PortraitBlurAsync
{
    //for getting context
    Context context;


    //original bitmap, resized and passed to the segmentation model
    Bitmap originalBitmap;

    public interface  SegmentationListener
    {
        void ApplySegmentationPreExecute();
        void ApplySegmentationPostExecute(Mat mask);
    }
    //declare interfaces
    SegmentationListener segmentationListener;

    public void setBitmap(Bitmap originalBitmap)
    {
        this.originalBitmap=originalBitmap;
    }


    /**
     * Each call starts a fresh task, and setSegmentationListener must be called first, because
     * onPreExecute calls the listener directly.
     */
    public void executeAI()
    {
        //created new object and called the execute method
        BackgroundAI backgroundAI= new BackgroundAI();
        backgroundAI.execute();

    }
    public class BackgroundAI extends AsyncTask<Void, Void, Void>
    {


        @Override
        protected void onPreExecute() {
            segmentationListener.ApplySegmentationPreExecute();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
                // The context is used only here, when the processor is first initialized, so
                // setContext must come before executeAI whenever that can happen.
                if(!DeeplabProcessor.isInitialized())
                    DeeplabProcessor.initialize(context);

                float minDim=513;
                // Example: a 4104 x 2052 bitmap gives a ratio of 513/4104 = 0.125, so the width
                // becomes 513 and the height 256.5, rounded to 257, which keeps the aspect ratio.
                float resizeRatio = minDim / Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
                int targetHeight = Math.round(originalBitmap.getHeight() * resizeRatio);
                int targetWidth = Math.round(originalBitmap.getWidth() * resizeRatio);
                originalBitmap = ImageUtils.tfResizeBilinear(originalBitmap, targetWidth, targetHeight);
                originalBitmap=DeeplabProcessor.getPersonMask(originalBitmap);

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            segmentationListener.ApplySegmentationPostExecute(Helper.bitmapToMat(originalBitmap));

        }
    }
    public PortraitBlurAsync() {

    }

    public Context getContext()
    {
        return context;
    }


    public void setContext(Context context)
    {
        this.context=context;
    }


    public  void setSegmentationListener(SegmentationListener segmentationListener)
    {
        this.segmentationListener=segmentationListener;
    }

    public SegmentationListener getSegmentationListener()
    {
        return segmentationListener;
    }

}
