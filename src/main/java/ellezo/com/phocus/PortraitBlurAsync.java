/*
 * Runs person segmentation off the UI thread and hands the resulting mask to a listener as a Mat.
 * Callers set the bitmap, context and listener, then call executeAI. The task notifies the
 * listener first, then scales the bitmap and gets the mask from DeeplabProcessor in the
 * background. It delivers the mask on completion.
 */
package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.opencv.core.Mat;

import ellezo.com.phocus.PhocusMethods.Helper;
import ellezo.com.phocus.crop.ImageUtils;

 public class PortraitBlurAsync {




     Bitmap originalBitmap;
     Context context;
     SegmentationListener segmentationListener;

     public void setBitmap(Bitmap originalBitmap) {
         this.originalBitmap = originalBitmap;
     }

     public void executeAI() {
         new BackgroundAI().execute();
     }



     /**
      * Its callbacks read the outer fields directly, so the listener and bitmap must be set before
      * executeAI. onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker
      * thread.
      */
     public class BackgroundAI extends AsyncTask<Void, Void, Void> {

         @Override
         protected void onPreExecute() {
             segmentationListener.ApplySegmentationPreExecute();
             super.onPreExecute();
         }

         @Override
         protected Void doInBackground(Void... voids) {
             // The processor is set up on the first run only, which is the only place the context
             // is used.
             if (!DeeplabProcessor.isInitialized())
                 DeeplabProcessor.initialize(context);

             // scale so that the larger side becomes 513 px
             float maxDimension = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
             // Example: a 2052 x 1539 photo gives a ratio of 0.25 and is resized to 513 x 385.
             float scaleRatio = 513.0F / maxDimension;
             int targetW = Math.round(originalBitmap.getWidth() * scaleRatio);
             int targetH = Math.round(originalBitmap.getHeight() * scaleRatio);

             // Replaces the field with the person mask.
             originalBitmap = ImageUtils.tfResizeBilinear(originalBitmap, targetW, targetH);
             // Because the field now holds the mask, another executeAI on this object would
             // segment the mask rather than the photo.
             originalBitmap = DeeplabProcessor.getPersonMask(originalBitmap);
             return null;
         }

         @Override
         protected void onPostExecute(Void aVoid) {
             super.onPostExecute(aVoid);
             segmentationListener.ApplySegmentationPostExecute(Helper.bitmapToMat(originalBitmap));
         }
     }

     public Context getContext() {
         return context;
     }

     public void setContext(Context context) {
         this.context = context;
     }

     public void setSegmentationListener(SegmentationListener segmentationListener) {
         this.segmentationListener = segmentationListener;
     }
     public SegmentationListener getSegmentationListener() {
         return segmentationListener;
     }

     public interface SegmentationListener {
         void ApplySegmentationPreExecute();
         void ApplySegmentationPostExecute(Mat bitmap);
     }
}
