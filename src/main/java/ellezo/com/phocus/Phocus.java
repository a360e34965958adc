package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class Phocus {

    static {
        if (!OpenCVLoader.initDebug()) {
            System.out.println("yüklemedi be başkan");
        }
    }

    //Takes a bitmap and converts and returns Mat format
    //Mat format has 1,3 or 4 channel image and any number of value that a pixel in that channel could possess
    public static Mat bitmapToMat(Bitmap bmp32){
        //Copies the bitmap keeping its config

        Bitmap getConfigBitmap = bmp32.copy(bmp32.getConfig(), false);
        Mat imageMat = new Mat();
        Utils.bitmapToMat(getConfigBitmap,imageMat);
        return imageMat;
    }
    //takes a Mat and returns a bitmap
    public static Bitmap matToBitmap(Mat imageMat){
        // The output bitmap is RGB_565, so any alpha channel in the Mat is lost.
        Bitmap bmp = Bitmap.createBitmap(imageMat.cols(), imageMat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(imageMat,bmp);
        return bmp;
    }

    //Takes the application context and uses it to help refer resource folder
    //it loads haarcascades and return the faceclassifier.
    CascadeClassifier loadCascadeClassifier(Context context){

        //Initializing classifiers
        CascadeClassifier faceClassifier = new CascadeClassifier();

        File cascadeFile = null;

        //accessing cascade model which is stored in assets folder
        try {
            //accessing input stream of xml, initializing file obj with file path.
            InputStream is = context.getResources().getAssets().open("haarcascade_frontalface_alt2.xml");
            //private app directory named cascade
            File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
            cascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt2.xml");


            FileOutputStream os = new FileOutputStream(cascadeFile);

            //copies the asset into app storage so the classifier can load it from a file path
            byte[] buffer = new byte[4096]; //copy buffer of 4096 bytes
            int bytesRead;

            //reads the bytes via byte buffer
            while ((bytesRead = is.read(buffer)) != -1) {
                //writes the bytes after reading
                os.write(buffer, 0, bytesRead);
            }
            //closing stream
            is.close();
            os.close();
        } catch (IOException e) {
            System.out.println("face cascade not found");
        }
        //loading model using the model file path
        if((cascadeFile != null)?faceClassifier.load(cascadeFile.getAbsolutePath()):false) {
            System.out.println("Load is successfull!");
        }
        else
        {
            System.out.println("Load process has an issue!");
        }
        return faceClassifier;
    }




    //detect a face as Mat Object
    MatOfRect detectFaces(CascadeClassifier faceClassifier, Mat aImage) {
        MatOfRect faces = new MatOfRect();

        //converted the image to gray as classfier  works with gray image
        Mat image = aImage.clone();
        // COLOR_BGRA2GRAY expects a 4-channel input, such as the output of bitmapToMat.
        Imgproc.cvtColor(image, image, Imgproc.COLOR_BGRA2GRAY);
        Imgproc.equalizeHist(image, image);

        //detect faces, retrying with a finer scale step and then a smaller minimum size
        faceClassifier.detectMultiScale(image, faces, 1.1, 2, 2, new Size(65, 65), new Size());
        // Each retry runs only when the previous pass found nothing. A 1.05 scale step is slower
        // but tests more sizes, and the last pass also accepts faces down to 30x30.
        if (faces.toArray().length == 0) {
            faceClassifier.detectMultiScale(image, faces, 1.05, 2, 2, new Size(65, 65), new Size());
            if (faces.toArray().length == 0) {
                faceClassifier.detectMultiScale(image, faces, 1.05, 2, 2, new Size(30, 30), new Size());
            }
        }
        System.out.println("rect of faces : " + faces);
        System.out.println("Number of Detected Faces  = " + faces.toArray().length);
        return faces;
    }

    //estimates a body rectangle for each face, clipped to the image, and forms an arraylist of rectangles
    ArrayList<Rect> getBodies(Mat originalMat, MatOfRect faces) {
        int facenumber = faces.toArray().length;
        ArrayList<Rect> bodyRectList = new ArrayList<Rect>();
        //rectangles used for grabcut
        for (int i = 0; i < facenumber; i++) {
            Rect face = faces.toArray()[i];

            Point faceMiddle = new Point(face.x + face.width / 2, face.y + face.height / 2);
            // The body box starts 1.5 face widths left of the face centre and one face height
            // above it, clamped to 0 at the image's top and left edges.
            Point bodyTopLeft = new Point(Math.max(faceMiddle.x - face.width * (3d / 2), 0), Math.max(faceMiddle.y - face.height, 0));
            // The width is three face widths, clipped at the right edge. The height always runs to
            // the bottom of the image.
            Rect bodyRect = new Rect((int) bodyTopLeft.x, (int) bodyTopLeft.y, (int) Math.min(face.width * 3, originalMat.cols() - bodyTopLeft.x), (int) (originalMat.rows() - bodyTopLeft.y));
            bodyRectList.add(bodyRect);
        }
        return bodyRectList;

    }
    //used for backgorund enhancement
    Mat emptyGrabCutProcess(Mat image, Mat totalMask, Rect boundingRect) {
        long startTime = System.nanoTime();
        // A half-size copy of the image is made and converted, so the caller's image stays as it
        // is. The mask and rectangle passed in must already match the half-size image.
        Mat half = new Mat();
        Imgproc.resize(image,half,new Size(image.cols()/2,image.rows()/2));
        image = half;
        Mat bgModel = new Mat();
        Mat fgModel = new Mat();
        try {
            Imgproc.cvtColor(image, image, Imgproc.COLOR_BGRA2BGR, 3);
            // Runs a single iteration. Any failure is only printed, so the caller still gets the
            // unchanged mask back.
            Imgproc.grabCut(image, totalMask, boundingRect, bgModel, fgModel, 1, Imgproc.GC_INIT_WITH_MASK);
        }catch (Exception e) {
            System.out.println("catche düştü graphcut");
        }
        long stopTime = System.nanoTime();
        long timeElapsed = (stopTime-startTime)/1000000;
        System.out.println("emptyGrabcutProcess operation time = " + timeElapsed);
        // Returns the same mask object that was passed in, which grabCut updated in place.
        return totalMask;
    }

    private int calculateBlurAmountSize(Mat mat, int blurAmount) {
        int defWidthSize = 3024;
        int defHeightSize = 4032;
        int imageDefSize, imageSize;
        if (mat.cols() > mat.rows()) {
            imageDefSize = defWidthSize;
            imageSize = mat.cols();
        } else {
            imageDefSize = defHeightSize;
            imageSize = mat.rows();
        }
        // Scales the blur size to the image relative to a 3024x4032 reference, using the longer
        // side. Example: a 1512-wide landscape image with blurAmount 100 gives 1512*100/3024 = 50.
        // Small images or small amounts can round down to 0.
        int newBlurAmountSize = (int) (((double) imageSize * blurAmount) / imageDefSize);
        return newBlurAmountSize;
    }

    Mat gaussianBlurWithSizeProcess(Mat one, Integer blurAmount) {

        long startTime = System.nanoTime();
        Mat cloned = one.clone();
        Integer size = calculateBlurAmountSize(one, blurAmount);
        //the kernel size must be odd
        if (size % 2 == 0) {
            size += 1;
        }
        //pikselleri bulanıklaştırır.
        Imgproc.GaussianBlur(cloned, cloned, new Size(size, size), 0);
        long stopTime = System.nanoTime();
        long timeElapsed = (stopTime -startTime) /1000000;
        System.out.println("gaussianBlurWithSizeProcess Operation Time = " + timeElapsed);
        return cloned;
    }


    //takes gray mat which is thresholded with values 0,1,2,3 and returns compared versions
    Mat compareProcess(Mat image) {
        long startTime = System.nanoTime();
        Mat thresholded = new Mat();
        Mat result = new Mat();
        Mat toCompareMat = new Mat(1, 1, 0, new Scalar(3));
        Mat dsty = new Mat(1,1,0,new Scalar(1));
        // Pixels equal to 1 or 3 (foreground or probable foreground) become 255. Each compare
        // yields 0 or 255, and the two sets never overlap, so adding them cannot saturate.
        Core.compare(image, dsty,result,Core.CMP_EQ);
        Core.compare(image, toCompareMat, thresholded, Core.CMP_EQ);
        Core.add(result, thresholded, image);
        long stopTime = System.nanoTime();
        long timeElapsed = (stopTime -startTime) /1000000;
        System.out.println("compareProcess operation Time = " + timeElapsed);
        return image;
    }

    Mat getZoomed(Mat image, int x, int y) {
        // The image is padded by 100 pixels on each side, so a 100x100 window around any in-image
        // (x, y) stays inside the padded Mat.
        Mat toZoom = new Mat(image.height() + 200, image.width() + 200, image.type(), new Scalar(0, 0, 0));
        Mat zoomed = new Mat(100, 100, image.type(), new Scalar(0, 0, 0));
        Point tempPoint = new Point();
        tempPoint.x = 100;
        tempPoint.y = 100;
        try {
            image.copyTo(toZoom.submat(new Rect(100, 100, image.width(), image.height())));
            // Window rows y+50..y+150 in padded coordinates correspond to y-50..y+50 in the image.
            // If the window falls outside, the blank 100x100 Mat created above is returned.
            if (((y + 50) > 0) && ((y + 150) < toZoom.rows())) {
                if (((x + 50) > 0) && ((x + 150) < toZoom.cols()))
                    zoomed = toZoom.submat(y + 50, y + 150, x + 50, x + 150);
            }

        } catch (Exception e) {
        }
        return zoomed;
    }


    //used for mask selection once masking is done
    Mat convertMaskColor(Mat selectedMat, Mat imagemat) {
        // Mat takes (rows, cols), so passing width then height swaps the dimensions of the mask.
        Mat convertedMat = new Mat(selectedMat.width(), selectedMat.height(), imagemat.type());
        Mat mat = new Mat(convertedMat.width(), convertedMat.height(), convertedMat.type(), new Scalar(90, 200, 250, 255));
        Mat coloredMat = imagemat.clone();
        Mat totalMask = selectedMat;

        System.out.println("convertedMat = "+convertedMat + "totalMask = "+totalMask + "mat = "+ mat + "imagemat = "+ imagemat);

        // Blends the highlight colour 50/50 with the image. copyTo then paints it only where the
        // mask is non-zero.
        Core.addWeighted(mat, 0.5, imagemat, 0.5, 0.5, mat);
        mat.copyTo(coloredMat,totalMask);
        Imgproc.cvtColor(coloredMat, coloredMat, Imgproc.COLOR_BGRA2BGR, 3);
        return coloredMat;

    }


    void resizeToOriginal(Mat image, Mat original) {

        Integer height = original.height();
        Integer width = original.width();
        Size size = new Size();
        size.height = height;
        size.width = width;
        Imgproc.resize(image, image, size);

    }
    Mat resizeto640(Mat tobe640) {
        Mat tryzize = tobe640.clone();
        Size size = new Size();

        if (tobe640.width() > tobe640.height()) {
            // Keeps the aspect ratio with 640 on the longer side. Example: 1920x1080 becomes
            // 640x360.
            size.height = 640f * (tobe640.height() / (float) tobe640.width());
            size.width = 640d;
        } else if (tobe640.height() >= tobe640.width()) {
            size.height = 640d;
            size.width = 640f * (tobe640.width() / (float) tobe640.height());
        }
        Imgproc.resize(tryzize, tryzize, size);
        return tryzize;
    }

    Mat customBackgroundColor(Mat selectedBgColor, Mat imageMat, Mat grabcutMask, Scalar selectedColor) {
        Mat imageWithColor = selectedBgColor.clone();
        Mat colorMat = new Mat(imageWithColor.size(), imageWithColor.type(), selectedColor);
        Mat selectedImage = imageMat.clone();
        // Tints the background 70/30 toward the chosen colour. The original pixels are then
        // restored wherever grabcutMask is non-zero.
        Core.addWeighted(imageWithColor, 0.7, colorMat, 0.3, 0.5, imageWithColor);
        selectedImage.copyTo(imageWithColor, grabcutMask);
        selectedImage.release();
        return  imageWithColor;
    }


    //for enhancment mask
    Mat applyMorphToMask(Mat mask) {
        int morphologyCloseDevType = Imgproc.MORPH_CLOSE;
        int morphologyOpenDevType = Imgproc.MORPH_OPEN;
        // An 11x11 ellipse with its anchor at the centre. Opening first removes specks, and
        // closing then fills small holes.
        Mat structuringElement = Imgproc.getStructuringElement(
                Imgproc.MORPH_ELLIPSE, new Size(2 * 5 + 1, 2 * 5 + 1),
                new Point(5, 5));

        Imgproc.morphologyEx(mask, mask, morphologyOpenDevType, structuringElement);
        Imgproc.morphologyEx(mask, mask, morphologyCloseDevType, structuringElement);

        return mask;
    }

    // works on a copy of the image halved in size, for optimisation
    //lower quality, significant time difference
    Mat prepareGrabcutMask(Mat image, Rect bodyRectFullSize, Rect faceRectFullSize) {
        long startTime = System.nanoTime();
        // The face and body rectangles are halved so they match the half-size copy made below. Odd
        // coordinates lose half a pixel.
        Rect faceRect = new Rect(faceRectFullSize.x / 2, faceRectFullSize.y / 2, faceRectFullSize.width / 2, faceRectFullSize.height / 2);
        Rect bodyRect = new Rect(bodyRectFullSize.x / 2, bodyRectFullSize.y / 2, bodyRectFullSize.width / 2, bodyRectFullSize.height / 2);
        Mat imageresized = image.clone();
        Imgproc.resize(imageresized,imageresized,new Size(image.width()/2,image.height()/2));
        // Integer arithmetic: a face height of 100 gives 500/4 = 125, so the side bands reach 5/4
        // of the face height below the top of the face.
        double ttftheight = ((5 * faceRect.height))/4;

        // Adds the gap between the body top and the face top, so the band height is measured from
        // the body rectangle's top edge.
        double bodyRectHeigth = ttftheight + (faceRect.y-bodyRect.y);
        System.out.println("bodyRect = " + bodyRect);
        Mat selectedImage = new Mat(imageresized.size(), CvType.CV_8UC1);
        selectedImage.setTo(new Scalar(0));
        Mat fourOne = selectedImage.submat(bodyRect);
        // Mask values follow the grabCut convention: 0 background, 1 foreground, 2 probable
        // background, 3 probable foreground. The whole body box starts as probable foreground.
        fourOne.setTo(new Scalar(3));
        System.out.println("right side = " + (fourOne.width() - (faceRect.width + faceRect.x)));

        // Clamped at 0 so a face touching the right edge of the body box gives an empty band
        // rather than a negative width.
        double widthR1d = Math.max(bodyRect.width + bodyRect.x - (faceRect.width + faceRect.x), 0);
        Rect rightSide = new Rect(faceRect.x + faceRect.width, bodyRect.y,(int) widthR1d ,(int)Math.min(bodyRectHeigth,bodyRect.height));
        System.out.println("right side mat = " + rightSide);
        System.out.println("grabcutMask = " + selectedImage);
        System.out.println("body rect = " + bodyRect);
        System.out.println("face Rect = " + faceRect);
        //marks the area right of the face, down to 5/4 of the face height, as probable background
        selectedImage.submat(rightSide).setTo(new Scalar(2));

        double widthL1d = faceRect.x - bodyRect.x;
        Rect leftSide = new Rect(bodyRect.x, bodyRect.y, (int) widthL1d, (int)Math.min(bodyRect.height,bodyRectHeigth));
        System.out.println("leftside = " + leftSide);
        selectedImage.submat(leftSide).setTo(new Scalar(2));
        double widthF3 = faceRect.width / 2;
        double heightF3 = faceRect.height / 2;
        double xF2 = faceRect.x + widthF3 / 2;
        double yF2 = faceRect.y + heightF3 / 2;
        // The inner half-size face rectangle is centred in the face. Example: a face at x=40 with
        // width 80 gives x = 40+20 = 60 and width 40.
        Rect faceRect2 = new Rect((int) xF2, (int) yF2, (int) widthF3, (int) heightF3);
        Mat faceMat = selectedImage.submat(faceRect);
        // The whole face is probable foreground (3) first, so the sure-foreground centre written
        // next stays.
        faceMat.setTo(new Scalar(3));
        Mat face2 = selectedImage.submat(faceRect2);
        // The face centre is marked as sure foreground, the seed grabCut keeps.
        face2.setTo(new Scalar(1));
        long stopTime = System.nanoTime ();
        long timeElapsed = (stopTime-startTime)/1000000;
        System.out.println("preparegrabcut operation time = "+ timeElapsed);
        return selectedImage;
    }

    Mat greyScaleProcess(Mat image) {
        Mat colored = image.clone();
        System.out.println("mat type colorthemat : " + colored);
        Imgproc.cvtColor(colored, colored, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(colored,colored,Imgproc.COLOR_GRAY2BGRA,4);
        System.out.println("mat type colorthemat : " + colored);
        return colored;
    }


    //lomographic effect using a lookup table on the first channel, then brightens the bodies through a blurred mask
    private Mat applyLomoEffect(Mat image, Mat edgeMat, ArrayList<Rect> bodyRectList) {
        double e = Math.exp(1.0);

        // Create Lomographic Lookup Table
        Mat lomoLookupTable = new Mat(1, 256, CvType.CV_8UC1);

        for (int i = 0; i < 256; i++) {
            // Bright edge: 1 / (1 + e^(-((x / 256 - 0.5) / 0.1)))
            double sigmoid = (1 / (1 + Math.pow(e, -((i / 256.0f - 0.5) / 0.1)))) * 256;

            double[] temp = new double[]{Math.round(sigmoid)};
            lomoLookupTable.put(0, i, temp);

        }
        //applying the lookuptable
        List<Mat> listMat = new ArrayList<Mat>();
        Core.split(image, listMat);

        // Only channel 0 is remapped. For BGR input that is the blue channel.
        Mat tmp = listMat.get(0);
        Core.LUT(tmp, lomoLookupTable, tmp);
        listMat.remove(0);
        listMat.add(0, tmp);
        Mat enhanced = image.clone();
        Core.merge(listMat, enhanced);


        // The default factor of 0.5 darkens everything. Bodies get 0.7 and faces 0.9, and the face
        // circles are copied last so they take priority.
        Mat mask = new Mat(image.size(), CvType.CV_32FC3, new Scalar(0.5, 0.5, 0.5));
        //creates a lowerRectMasks and fade it for body intensity without burning skin
        Mat lowerRectMask = new Mat(image.size(), CvType.CV_8UC3, new Scalar(0, 0, 0));
        //creates a face mask with filled circles so faces are not burnt.
        Mat faceMaskFinal = new Mat(image.size(), CvType.CV_8UC3, new Scalar(0, 0, 0));
        int faceNumber = bodyRectList.toArray().length;
        for (int i = 0; i < faceNumber; i++) {
            Rect faceRect = bodyRectList.get(i);
            double faceCenterX = faceRect.x + faceRect.width / 2;
            double faceCenterY = faceRect.y + faceRect.height / 2;
            Point centerofFace = new Point(faceCenterX, faceCenterY);
            Imgproc.circle(faceMaskFinal, centerofFace, faceRect.width / 2, new Scalar(255, 255, 255), -1);
            double rectCenterX = faceRect.x + faceRect.width / 2;
            double rectCenterY = faceRect.y + faceRect.height;
            Point rectCenter = new Point(rectCenterX, rectCenterY);
            Imgproc.circle(lowerRectMask, rectCenter, faceRect.width, new Scalar(255, 255, 255), -1);
        }

        Mat lowerRectMaskGreySupportTransparancy = new Mat(lowerRectMask.size(), lowerRectMask.type());
        Imgproc.cvtColor(lowerRectMask, lowerRectMaskGreySupportTransparancy, Imgproc.COLOR_BGR2GRAY);
        // The lower body circles are kept only where edgeMat is non-zero, so edgeMat must be a
        // single-channel 8-bit Mat the same size as the image.
        Core.bitwise_and(lowerRectMaskGreySupportTransparancy, edgeMat, lowerRectMaskGreySupportTransparancy);
        Imgproc.cvtColor(faceMaskFinal,faceMaskFinal,Imgproc.COLOR_BGR2GRAY);
        //creating Mat for bodyrectPortion. it is vitural intensity we are gonna apply to the body portion
        //but we dont want to apply it to skin , so faces get a separate, milder factor.
        Mat enhancedMat = new Mat(image.size(), CvType.CV_32FC3, new Scalar(0.7, 0.7, 0.7));
        Mat faceRectEnhancment = new Mat(image.size(), CvType.CV_32FC3, new Scalar(0.9, 0.9, 0.9));
        enhancedMat.copyTo(mask, lowerRectMaskGreySupportTransparancy);
        faceRectEnhancment.copyTo(mask, faceMaskFinal);
        // The 50x50 blur softens the mask edges. It is skipped when there are no bodies, since the
        // mask is then uniform.
        if (faceNumber > 0) {
            Imgproc.blur(mask, mask, new Size(50, 50));
        }
        Mat lomo = new Mat(enhanced.size(), CvType.CV_32FC3);
        enhanced.convertTo(lomo, CvType.CV_32FC3);
        Core.multiply(lomo, mask, lomo);
        lomo.convertTo(enhanced, CvType.CV_8UC3);
        lomo.release();
        enhancedMat.release();
        faceRectEnhancment.release();
        return enhanced;
    }

    //applies the lomo lighting to the bodies and blends it in through a smoothed mask
    Mat applyLightingEffect(Mat image, Mat imageCopy, ArrayList<Rect> bodyRect, boolean grey) {
        //applies lomo effect on the image so bodies will be prominent
        Mat lomoResultFinal = applyLomoEffect(imageCopy, image, bodyRect);

        if (grey) {
            Imgproc.cvtColor(lomoResultFinal, lomoResultFinal, Imgproc.COLOR_BGR2GRAY);
            Imgproc.cvtColor(lomoResultFinal, lomoResultFinal, Imgproc.COLOR_GRAY2BGR);
        }
        Mat result = smoothCopyTo(lomoResultFinal, image);
        lomoResultFinal.release();
        return result;
    }


    Mat smartSelection(Mat selectedMask, Mat imageMat) {
        Mat grabcutMat = selectedMask.clone();
        Mat imageWithBackground = imageMat.clone();
        Mat bgModel = new Mat();
        Mat fgModel = new Mat();
        // The rectangle covers the whole image. With GC_INIT_WITH_MASK, the mask drives the
        // initial labels. Errors are ignored, leaving a copy of the input mask.
        Rect fakeRect = new Rect(0, 0, selectedMask.cols(), selectedMask.rows());
        try {
            Imgproc.cvtColor(imageWithBackground, imageWithBackground, Imgproc.COLOR_BGRA2BGR);
            Imgproc.grabCut(imageWithBackground, grabcutMat, fakeRect, bgModel, fgModel, 1, Imgproc.GC_INIT_WITH_MASK);
        }catch (Exception e){}
        return grabcutMat;
    }


    private Mat smoothCopyTo(Mat orig, Mat added) {
        Mat mask = new Mat();
        Mat temp = new Mat();
        Mat temp2 = new Mat();
        Mat blurredMask = added.clone();
        Size kernelSize = new Size(15, 15);
        Imgproc.GaussianBlur(blurredMask, blurredMask, kernelSize, 0);
        // `added` is blurred and then scaled to 0..1. It is used as a per-pixel weight on orig.
        blurredMask.convertTo(mask, CvType.CV_32FC3);
        Core.divide(mask, Scalar.all(255), mask);
        //converts the unsigned 8 bit ints to 32 bit float as it is
        orig.convertTo(temp, CvType.CV_32FC3);
        //convert single channel mask to 3 channel by using the same mat for all 3 channels
        Mat mask3 = new Mat();
        List<Mat> maskChannels = new ArrayList<Mat>();
        maskChannels.add(mask);
        maskChannels.add(mask);
        maskChannels.add(mask);
        // Repeats the mask for each channel. This assumes `added` is single-channel, otherwise the
        // merge gives more than 3 channels and the multiply fails.
        Core.merge(maskChannels, mask3);
        //multiplies the mask whith the orig
        Core.multiply(temp, mask3, temp2);
        //convers the result back to the saturated unsigned int @8 as it is.
        temp2.convertTo(temp, CvType.CV_8UC3);
        return temp;
    }
}
