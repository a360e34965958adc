/*
 * Shows a photo decoded from a Uri and lets the user rotate it, mirror it and crop it with a
 * rectangle dragged by touch. The crop rectangle lives in view pixels: a touch down picks the edge
 * nearest the finger, each move shifts that edge by how far the finger travelled since the last
 * event, and the edge is clamped to the view bounds. Cropping scales the rectangle into bitmap
 * pixels with the width and height ratios from calculateRatio. A bitmap must be set before
 * setMODE, because initRect only builds the rectangle when mBitmap exists. The ratios only make
 * sense once the view has been laid out.
 */
package ellezo.com.phocus.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import ellezo.com.phocus.crop.ImageUtils;

public class EditView extends AppCompatImageView {
    public static String CROP_MODE="CROP_MODE";
    public static  String DEFAULT_MODE="DEFAULT_MODE";

    /**
     * Compared with equals against the two mode constants; only CROP_MODE turns on edge dragging
     * and drawing of the rectangle.
     */
    public String MODE=EditView.DEFAULT_MODE;

    Bitmap mBitmap;
    Paint mRectPaint;
    /**
     * The crop rectangle in view pixels, built by initRect only when a bitmap is present, so it
     * stays null until a photo is loaded and a mode is set.
     */
    Rect mRect;
    Paint mBackgroundPaint;
    /**
     * Bitmap pixels per view pixel across the width; bitmap_rectY is the same for the height. Both
     * are set by calculateRatio and read by cropOperation.
     */
    float bitmap_rectX;
    float bitmap_rectY;
    Uri uri;
    String imageFilePath;


    public static final int INPUT_SIZE = 800; //Requested width/height of the decoded image

    /**
     * Set by getClosestBorder on touch down and read by adjustRectBorders on every later move of
     * the same gesture.
     */
    private String CHOSEN_BORDER;
    private  final String TOP_BORDER="TOP_BORDER";
    private  final String LEFT_BORDER="LEFT_BORDER";
    private  final String BOTTOM_BORDER="BOTTOM_BORDER";
    private  final String RIGHT_BORDER="RIGHT_BORDER";
    private  final String ALL_BORDERS="ALL_BORDERS";

    private  final int MIN_CHOSE_VALUE=100;

    private int centerX;
    private int centerY;

    /**
     * The touch position from the last event; touchMove overwrites it each time, so deltaX and
     * deltaY hold only the distance since the previous event.
     */
    private float initialX=0;
    private float initialY=0;

    private float deltaX=0;
    private float deltaY=0;

    private int viewHeight;
    private int viewWidth;

    public EditView(Context context) {
        super(context);
    }
    public EditView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Stores the Uri and at once decodes and shows its image; a null Uri leaves the current bitmap
     * in place.
     */
    public void setUri(Uri uri){
        this.uri=uri;
        getBitmapFromUri(uri);
    }

    public void flipToRight(){
        if(mBitmap!=null){
            // Rotation builds a new bitmap with swapped width and height, so the crop ratios are
            // worked out again for it.
            mBitmap=RotateBitmap(mBitmap,90);
            setImageBitmap(mBitmap);
            calculateRatio();
        }
    }
    public void flipToLeft(){
        if(mBitmap!=null){
            mBitmap=RotateBitmap(mBitmap,-90);
            setImageBitmap(mBitmap);
            calculateRatio();
        }
    }

    public void applyMirror(){
        if(mBitmap!=null){
            mBitmap=mirror(mBitmap);
            setImageBitmap(mBitmap);
        }
    }

    /**
     * Returns a new bitmap rather than changing the source; with the filter flag set, the pixels
     * are smoothed during rotation. A 90 or -90 degree turn swaps width and height.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix,true);

    }

    public Bitmap mirror(Bitmap src) {
        Matrix matrix = new Matrix();
        // flip horizontally
        matrix.preScale(-1.0f, 1.0f);
        // Scaling x by -1 flips the image horizontally, and createBitmap places the result back at
        // the origin. Width and height stay the same, so applyMirror has no need to recompute the
        // crop ratios.
        Bitmap flipedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return flipedBitmap;
    }

    public void getBitmapFromUri(Uri uri){
        if(uri!=null){
            // INPUT_SIZE is passed as both the requested width and the requested height of the
            // decode.
            mBitmap = ImageUtils.decodeBitmapFromUri(uri, INPUT_SIZE, INPUT_SIZE);
            setImageBitmap(mBitmap);
        }
    }

    public String getMODE(){
        return MODE;
    }

    /**
     * Finds which of the four rectangle edges lies closest to the touch-down point. For example,
     * with a rectangle of 0,0,400,300 and a touch at (390,150), the distances to the left, right,
     * top and bottom edges are 390, 10, 150 and 150, so the smallest is 10 and RIGHT_BORDER is
     * chosen. Distances are cut to whole pixels before they are compared.
     */
    public void  getClosestBorder(){
        float touchedX=initialX;
        float touchedY=initialY;

        int viewWidth=getWidth();
        int viewLeft=getLeft();
        int viewTop=getTop();
        int viewHeight=getHeight();

        ArrayList<Integer> allDifferences=new ArrayList<>();
        allDifferences.add((int)Math.abs(mRect.left-touchedX));
        allDifferences.add((int)Math.abs(mRect.right-touchedX));
        allDifferences.add((int) Math.abs(mRect.top-touchedY));
        allDifferences.add((int) Math.abs(mRect.bottom-touchedY));

        ArrayList<String>  borderList=new ArrayList<>();
        borderList.add(LEFT_BORDER);
        borderList.add(RIGHT_BORDER);
        borderList.add(TOP_BORDER);
        borderList.add(BOTTOM_BORDER);

        int smallestValue=allDifferences.get(0);

        for(Integer myInt:allDifferences){
            smallestValue=Math.min(myInt,smallestValue);
        }

        // indexOf returns the first match, so on a tie the edge earlier in the list wins: left
        // before right before top before bottom.
        CHOSEN_BORDER=borderList.get(allDifferences.indexOf(smallestValue));
    }

    /**
     * Moves the chosen edge by the last move delta and clamps it to the view: left and top cannot
     * go below 0, right cannot go past getWidth(), and bottom cannot go past getHeight(). A redraw
     * follows so the new rectangle shows at once.
     */
    public void adjustRectBorders(){
        switch (CHOSEN_BORDER){
            case LEFT_BORDER:
                mRect.left=Math.max(0,(int)(mRect.left+deltaX));
                break;
            case RIGHT_BORDER:
                mRect.right=Math.min((int)(mRect.right+deltaX),getWidth());
                break;
            case TOP_BORDER:
                mRect.top= Math.max((int)(mRect.top+deltaY),0);
                break;
            case BOTTOM_BORDER:
                mRect.bottom=Math.min(getHeight(),(int)(mRect.bottom+deltaY));
                break;
            case ALL_BORDERS:
                mRect.left=(int)Math.max(0,(mRect.left+deltaX));
                mRect.top=(int)Math.max(0,(mRect.left+deltaY));
                mRect.right=(int)Math.min(getWidth(),(mRect.right+deltaX));
                mRect.bottom=(int)Math.min(getHeight(),(mRect.bottom+deltaY));
                break;
        }
        invalidate();
    }

    /**
     * Either mode rebuilds the rectangle to cover the whole view and redraws, so switching modes
     * throws away any earlier crop adjustment.
     */
    public void setMODE(String mode){
        this.MODE=mode;
        if(mode.equals(CROP_MODE)){
            initRect();
            invalidate();
        }else{
            initRect();
            invalidate();
        }
    }

    /**
     * The rectangle starts as the full view, so an untouched crop keeps the whole image. The
     * ratios are recomputed even when no bitmap exists, but calculateRatio skips that case itself.
     */
    public void initRect(){
        mRectPaint=new Paint();
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(10);
        mRectPaint.setColor(Color.WHITE);
        if(mBitmap!=null){
            int w=getWidth();
            int h=getHeight();
            mRect=new Rect();
            mRect.left=0;
            mRect.top=0;
            mRect.right=w;
            mRect.bottom=h;
        }
        calculateRatio();
    }

    /**
     * Maps view size to bitmap size. For example, an 800x600 bitmap in a 400x300 view gives 2.0 on
     * each axis, so a rectangle edge at view x 50 becomes bitmap x 100.
     */
    public void calculateRatio(){
        if(mBitmap!=null){
            bitmap_rectX=(float)mBitmap.getWidth()/(float)getWidth();
            bitmap_rectY=(float)mBitmap.getHeight()/(float)getHeight();
        }
    }

    public void cropOperation(){
        try{
            // With the ratios above, a rectangle of 50,30,250,180 becomes a crop starting at
            // (100,60) that is 400 wide and 300 tall in the bitmap. Each value is cut to a whole
            // pixel.
            mBitmap=Bitmap.createBitmap(mBitmap,
                    (int)(mRect.left*bitmap_rectX),
                    (int)(mRect.top*bitmap_rectY),
                    (int)(mRect.width()*bitmap_rectX),
                    (int)(mRect.height()*bitmap_rectY));}
        catch (IllegalArgumentException e){

        }
        // If createBitmap rejected the region with IllegalArgumentException, mBitmap is still the
        // old image, and it is simply shown again.
        setImageBitmap(mBitmap);
    }

    private void touchStart(float x, float y) {
            initialX=x;
            initialY=y;
    }
    /**
     * Keeps the delta for this event only. For example, with a touch down at x 100 and moves to
     * 110 and then 125, the deltas are 10 and 15, and the chosen edge moves 25 pixels in total.
     */
    private void touchMove(float x, float y) {
        deltaX=x-initialX;
        deltaY=y-initialY;
        initialX=x;
        initialY=y;

        if(MODE.equals(CROP_MODE) && mRect != null){
            adjustRectBorders();
        }
    }
    private void touchUp() {
    }
    /**
     * Returns true for every event so that this view keeps getting the move and up events of a
     * gesture it started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                // Without a photo there is no crop rectangle, so crop-mode touches do nothing.
                if(MODE.equals(CROP_MODE) && mRect != null) {
                    getClosestBorder();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;
        }
        return true;
    }


    /**
     * The image itself is drawn by the superclass; in crop mode the white stroked rectangle is
     * drawn over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBitmap!=null){
            if(MODE.equals(CROP_MODE)){
                canvas.drawRect(mRect, mRectPaint);
            }else{
                canvas.drawColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Records the view size when it has focus; the mode and crop code read getWidth and getHeight
     * directly instead.
     */
    @Override
    public void onWindowFocusChanged(boolean b){
        super.onWindowFocusChanged(b);
        if(hasFocus()){
            viewHeight=getHeight();
            viewWidth=getWidth();
        }
    }

    /**
     * Hands the current bitmap to ImageUtils.saveImage and passes back the Uri it returns.
     */
    public Uri  saveBitmap(){
        Uri uri=ImageUtils.saveImage(mBitmap, getContext());
        return  uri;
    }

    /**
     * createTempFile puts generated characters between the timestamped prefix and the .jpg suffix,
     * so two calls in the same second still get different files. The path is also kept in
     * imageFilePath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Builds only a timestamped name; no file is created on disk.
     */
    private String createFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_" + ".jpg";

        return  imageFileName;
    }

    /**
     * Only builds a File object for a name inside the given directory; nothing is written to disk.
     */
    public File generatePhotoName(String path){
        // An unseeded generator gives a different number, and so a different file name, per call.
        Random r = new Random();
        // nextInt covers the whole int range, so the name may contain a minus sign.
        int num=r.nextInt();
        String str="Phocus-Original"+String.valueOf(num);
        String customPath=path+ File.separator+str+".jpg";
        File file=new File(customPath);
        return  file;
    }
}
