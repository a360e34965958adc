/*
 * Builds and refines GrabCut label masks that separate a subject from its background, plus small
 * Mat helpers. phocusMethod paints face, body and side-strip rectangles from the Vision face
 * detector into a label mask. GrabCut refines that mask at 700 px, and compareProcess turns it
 * into a 0/255 mask. smartSelection and applyGrabcut start instead from a caller's mask. Labels
 * follow OpenCV GrabCut: 0 background, 1 foreground, 2 probable background, 3 probable foreground.
 */
package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.PhocusMethods.Helper;

public class Process {

    //variables
    Mat originalMat,differenceMat,grayMat,invertedMat;


    public Mat invert(Mat mOriginal){
        invertedMat=new Mat(mOriginal.size(),mOriginal.type());
        Core.bitwise_not(mOriginal, invertedMat);


        return  invertedMat;
    }

    public Mat grayScale(Mat mOriginal){

        // Preparing the color to be convert
        Mat conv = new Mat();
        Imgproc.cvtColor(mOriginal, conv, Imgproc.COLOR_BGR2GRAY);
        return conv;
    }

    public Mat applyGrabcut(Mat mask, Mat mOriginal){

        int cols = mOriginal.width();
        int rows=mOriginal.height();
        // Both inputs are cloned, so the caller's Mats stay untouched; the mask must already hold
        // labels 0 to 3.
        Mat overlayCopy=mask.clone();
        Mat srcCopy=mOriginal.clone();
        Mat bgdModel=new Mat();
        Mat fgdModel =new Mat();
        Rect rectangle = new Rect(0,0,cols,rows);

        try {
            Imgproc.cvtColor(srcCopy,srcCopy,Imgproc.COLOR_RGBA2RGB);
            // Mode 1 starts GrabCut from the mask, and the full-image rectangle leaves every pixel
            // eligible. If either call throws, the error is dropped and the clone's unchanged
            // labels are binarized below.
            Imgproc.grabCut(srcCopy, overlayCopy, rectangle, bgdModel, fgdModel, 2,1);
        }catch (Exception e){

        }

        compareProcess(overlayCopy);
        return overlayCopy;




    }



    public Mat smartSelection(Mat mask, Mat mOriginal){
        int initialWidth;
        int initialHeight;


        //resizing the original and the mask to 500px on the larger side for a faster , lighter grabbing


        //getting the initial sizes to resize after
        initialWidth=mask.width();
        initialHeight=mask.height();

        // Example: a 2000 x 1500 mask and image both become 500 x 375 before GrabCut.
        mask=resizeTo(mask,500);

        mOriginal=resizeTo(mOriginal,500);

        //applying grabcut
        mask = grabcut(mask,mOriginal);

        compareProcess(mask);

        //resizing back to original sizes
        resizeToOriginal(mask, initialWidth, initialHeight);


        return mask;
    }






    public Mat grabcut(Mat mask,Mat mOriginal){
        // Pixels start as definite background and become probable foreground wherever the input is
        // nonzero. GrabCut never changes definite background, so it can only drop selected pixels,
        // never add new ones.
        Mat overlayCopy=new Mat(mask.size(), mask.type(), new Scalar(0));
        Mat srcCopy=mOriginal.clone();
        Mat bgdModel=new Mat();
        Mat fgdModel =new Mat();
        Rect rectangle = new Rect(0,0,mask.cols(),mask.rows());
        overlayCopy.setTo(new Scalar(3), mask);

        try {
            Imgproc.cvtColor(srcCopy,srcCopy,Imgproc.COLOR_RGBA2RGB);
            Imgproc.grabCut(srcCopy, overlayCopy, rectangle, bgdModel, fgdModel, 1, 1);
        }catch (Exception e){

        }



        // Raw labels 0 to 3 are returned; smartSelection binarizes them.
        return overlayCopy;




    }




    public Mat compareProcess(Mat mask){
        //Marking the pixels that are 1 or 3 (foreground and probable foreground) in place.
        long temp = System.nanoTime();

        Mat compareChecker;
        Mat compareChecker2;

        Mat matrixZero=new Mat(1,1,0,new Scalar(1d,0d));
        compareChecker= new Mat();
        int compareMethod=Core.CMP_EQ;
        // compare writes 255 where the pixel equals the value and 0 elsewhere. No pixel equals
        // both 1 and 3, so the sum is 255 for foreground or probable foreground and 0 otherwise.
        // The sum is written back into the caller's mask.
        Core.compare(mask,matrixZero,compareChecker, compareMethod);

        Mat matrixThree=new Mat(1,1,0,new Scalar(3f,0f));
        compareChecker2= new Mat();
        int compareMethod2=Core.CMP_EQ;
        Core.compare(mask,matrixThree,compareChecker2, compareMethod2);


        Core.add(compareChecker,compareChecker2,mask);

        long comptime = (System.nanoTime() - temp) / 1000000;

        return mask;


    }



    Mat convertMaskColor(Mat mask, Mat finishedImage){
        // The caller's mask is resized in place to the image size.
        Imgproc.resize(mask, mask, finishedImage.size());

        // Rows and columns are swapped here and swapped back for color, so color matches the mask.
        // A 400 x 300 mask gives maskConverted 400 rows by 300 columns and color 300 by 400.
        Mat maskConverted=new Mat(mask.width(),mask.height(),finishedImage.type());
        Mat finishedClone = finishedImage.clone();

        Mat color=new Mat(maskConverted.width(), maskConverted.height(), maskConverted.type(), new Scalar(90, 200, 250,255));

        // Each channel becomes about (c + p) / 2, rounded after adding 0.5; color and
        // finishedImage must share size and type.
        Core.addWeighted(color,0.5,finishedImage,0.5,0.5,color);


        color.copyTo(finishedClone,mask);
        // Only masked pixels take the tint; the RGBA to RGB step drops alpha, so finishedImage
        // needs four channels.
        Imgproc.cvtColor(finishedClone,finishedClone,Imgproc.COLOR_RGBA2RGB,3);



        return finishedClone;
    }



    public Mat  setToValues(Mat mask){
        // Nonzero pixels become probable foreground (3), the rest definite background (0), the
        // same labeling grabcut builds.
        Mat originalMask = new Mat(mask.size(), CvType.CV_8UC1, new Scalar(0));

        originalMask.setTo(new Scalar(3f), mask);
        return  originalMask;

    }







    public Mat resizeTo(Mat mat, int length){
        Mat clone=mat.clone();

        Size newSize = new Size();
        int originalWidth=mat.width();
        int originalHeight=mat.height();

        // The aspect ratio is kept: 1000 x 600 with length 500 becomes 500 x 300, a square becomes
        // length x length, and smaller inputs are scaled up.
        if(originalWidth>originalHeight){
            //width is bigger and height should be smaller

            newSize.height=length * ((float)originalHeight/(float)originalWidth);
            newSize.width=length;

        }
        else if(originalHeight>=originalWidth){
            newSize.height=length;
            newSize.width=length * ((float)originalWidth/(float)originalHeight);

        }
        Imgproc.resize(clone,clone,newSize);
        return clone;
    }







    public void  resizeToOriginal(Mat mat, int originalWidth, int originalHeight){
        //resizing back to original sizes
        Size newSize=new Size();
        newSize.height=originalHeight;
        newSize.width=originalWidth;
        Imgproc.resize(mat,mat,newSize);


    }


    public Mat phocusMethod(Bitmap originalBitmap,Context context){


        ArrayList<Rect> faceRects = getFaces( originalBitmap, context);
        ArrayList<Rect> bodyRects = getBodies(originalBitmap, faceRects);
        ArrayList<Rect> sideRects = getSideRects(originalBitmap, faceRects,bodyRects);
        // With no faces no rectangle is painted and every pixel stays probable background.
        Mat logMat =prepareMaskForGrabcut(originalBitmap,faceRects,bodyRects,sideRects);

        Mat temp_mat = grabcutWithMask(originalBitmap,logMat);

        compareProcess(temp_mat);


        return  temp_mat;

    }


    public ArrayList<Rect> getFaces(Bitmap originalBitmap, Context context) {


        SparseArray<Face> faces = new SparseArray<>();
        ArrayList<Rect> faceRects = new ArrayList<>();
        // A detector is built per call and released at the end; when it is not operational no
        // detection runs and the list is empty.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .setTrackingEnabled(false)
                .build();


        Frame frameForDetector = new Frame.Builder().setBitmap(originalBitmap).build();


        if (detector.isOperational()) {
            faces = detector.detect(frameForDetector);
            for (int i = 0; i < faces.size(); i++) {
                Face thisface = faces.valueAt(i);
                Rect facerect = new Rect();
                // Negative coordinates become 0, then width and height shrink one at a time until
                // the box fits. On an 800 px wide bitmap, a face at x 700 with width 200 ends up
                // 100 wide.
                facerect.x = Math.max(0, (int) thisface.getPosition().x);
                facerect.y = Math.max((int) thisface.getPosition().y, 0);
                facerect.width = Math.min(originalBitmap.getWidth(), (int) thisface.getWidth());
                facerect.height = Math.min(originalBitmap.getHeight(), (int) thisface.getHeight());
                while (facerect.width + facerect.x > originalBitmap.getWidth() && facerect.width > 0) {
                    facerect.width -= 1;
                }
                while (facerect.height + facerect.y > originalBitmap.getHeight() && facerect.height > 0) {
                    facerect.height -= 1;
                }
                faceRects.add(facerect);
            }
        }
        detector.release();
        return faceRects;
    }

    public ArrayList<Rect> getBodies (Bitmap originalBitmap,ArrayList<Rect> faceRects) {

        ArrayList<Rect> bodyRects =new ArrayList<>();
        Mat bodyMat = new Mat();
        bodyMat = Helper.bitmapToMat(originalBitmap);

        for (Rect facerect : faceRects) {

            Rect bodyRect = new Rect();

            // The body starts one face width left of the face and is three widths wide, centered
            // on the face unless clamped at x 0. A face at x 400, width 100, gives columns 300 to
            // 599.
            bodyRect.x = Math.max(facerect.x - facerect.width, 0);
            bodyRect.y = Math.max(facerect.y, 0);
            bodyRect.width = facerect.width * 3;
            // Shrinks until x + width is at most the bitmap width minus 2.
            while (bodyRect.width + bodyRect.x >= originalBitmap.getWidth() - 1) {
                bodyRect.width -= 1;
            }
            // The body spans from the face top down; the loop trims it until y + height is at most
            // the bitmap height minus 1.
            bodyRect.height = originalBitmap.getHeight() - facerect.y;
            while (bodyRect.height + bodyRect.y > originalBitmap.getHeight() - 1) {
                bodyRect.height -= 1;
            }
            bodyRects.add(bodyRect);
        }
        return bodyRects;


    }
    public ArrayList<Rect> getSideRects(Bitmap originalBitmap, ArrayList<Rect> faceRects, ArrayList<Rect> bodyRects)
    {
        ArrayList<Rect> sideRects=new ArrayList<>();
        // Faces and bodies are paired by index, so both lists need the same length and order; each
        // face adds a left strip, then a right strip.
        for (int i = 0; i < faceRects.size(); i++) {
            Rect facerect = faceRects.get(i);
            Rect bodyRect = bodyRects.get(i);
            Rect leftRect = new Rect();
            Rect rightRect = new Rect();


            leftRect.x = Math.max(bodyRect.x,0);
            leftRect.y = Math.max(0,facerect.y);
            // The left strip fills the gap between body edge and face at face height, narrower
            // than a face when the body was clamped at x 0.
            leftRect.width = facerect.x - bodyRect.x;
            leftRect.height = facerect.height;


            rightRect.x = Math.max( Math.min(originalBitmap.getWidth(), facerect.x + facerect.width),0);
            rightRect.y=Math.max(0,facerect.y);
            rightRect.width = facerect.width;
            // The inner loop drives the width straight to 0, so a strip that would cross the edge
            // is dropped whole. With width 1000, a 100 wide face ending at 950 gives a strip of
            // width 0.
            while (rightRect.width + rightRect.x > originalBitmap.getWidth()) {
                while (rightRect.width > 0) {
                    rightRect.width -= 1;
                }
            }
            rightRect.height = facerect.height;
            while (rightRect.height + rightRect.y > originalBitmap.getHeight()) {
                while (rightRect.height > 0) {
                    rightRect.height -= 1;
                }
            }

            sideRects.add(leftRect);
            sideRects.add(rightRect);


        }
        return sideRects;
    }

    public Mat prepareMaskForGrabcut(Bitmap originalBitmap, ArrayList<Rect> faceRects, ArrayList<Rect> bodyRects,ArrayList<Rect> sideRects){
        // Every pixel starts as probable background (2), and later loops overwrite earlier ones
        // where rectangles overlap.
        Mat mask = new Mat(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC1, new Scalar(2));


        //probable foreground
        for (Rect bodyRect : bodyRects) {
            try {
                // A CvException from a body rectangle is swallowed and that body is left
                // unpainted.
                mask.submat(bodyRect).setTo(new Scalar(3));
            } catch (CvException e) {
            }

        }

        //masking the sides, after the bodies so the strips beside each face stay background
        for (Rect sideRect : sideRects) {
            mask.submat(sideRect).setTo(new Scalar(2));
        }

        //probable foreground
        for (Rect facerect : faceRects) {
            // Faces go last, so the face stays probable foreground inside its body and strips.
            mask.submat(facerect).setTo(new Scalar(3));
        }
        return mask;
    }

    Mat grabcutWithMask (Bitmap originalBitmap, Mat mask){
        Mat originalMat =new Mat();
        originalMat = Helper.bitmapToMat(originalBitmap);
        //ADJUST MASK SIZE TO ITS ORIGINAL BITMAP SIZE
        Imgproc.resize(mask, mask, originalMat.size());



        int cols = mask.width();
        // The full size is recorded so the refined mask can be scaled back after GrabCut.
        int rows = mask.height();

        //resizing the bitmap and the mask for grabcut
        Mat particalMat = resizeTo(originalMat,700);
        // Image and mask are scaled alike so the longer side is 700 px, keeping them aligned pixel
        // for pixel.
        Mat particalMask = resizeTo(mask,700);

        Mat bgdModel=new Mat();
        Mat fgdModel =new Mat();


        try {
            Rect rectangle  = new Rect(0,0,particalMat.cols(),particalMat.rows());
            Imgproc.cvtColor(particalMat,particalMat,Imgproc.COLOR_RGBA2RGB,3);
            // If the conversion or GrabCut throws, the error is dropped and particalMask keeps its
            // input labels. Either way raw labels 0 to 3 are returned at the recorded size.
            Imgproc.grabCut(particalMat, particalMask, rectangle, bgdModel, fgdModel, 1,1);
        }catch (Exception e){

        }

        resizeToOriginal(particalMask,cols,rows);
        return particalMask;
    }


}
