/*
 * Drives the editing board. It loads the photo named by the launching intent, has
 * PortraitBlurAsync produce a person mask, and then uses PhocusEffect to render blurred variants
 * that BoardUIHandler shows. Control moves through callbacks: the segmentation result triggers
 * thumbnail rendering for every mode, that result triggers rendering of mode 0, and that render
 * becomes the output bitmap and hides the loading views. User actions arrive through BoardListener
 * and re-render with the current mask, blur size and mode, while export saves the output bitmap
 * and opens EditActivity with its URI.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.Fragments.FragmentUtils;
import ellezo.com.phocus.PhocusMethods.Helper;
import ellezo.com.phocus.PhocusMethods.PhocusEffect;
import ellezo.com.phocus.PhocusMethods.PhocusEffectListener;
import ellezo.com.phocus.PhocusMethods.PortraitBlurAsync;
import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;

public class BoardActivity extends AppCompatActivity implements PhocusEffectListener,

        BoardListener, PortraitBlurAsync.SegmentationListener, FragmentUtils.SubscriptionFragmentListener {

    // resources
    Uri photoUri;
    /**
     * Holds the full-resolution image as a Mat; every render call reads it, and it is assigned
     * through readImage during handleIntent.
     */
    Mat image;
    /**
     * This decoded bitmap is filled as a side effect of readImage and then handed to the UI
     * handler as its input bitmap.
     */
    Bitmap bm;

    // main handlers
    BoardUIHandler boardUIHandler;
    PhocusEffect phocusEffect;
    PortraitBlurAsync portraitBlurAsync;

    //FragmentManager
    FragmentManager fragmentManager;
    FragmentUtils fragmentUtils;

    Boolean isFirstTime = true;

    /**
     * When OpenCV loads successfully nothing extra is done; any other status goes to the base
     * class handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                } break;
                default:
                {
                    super.onManagerConnected(status);
                } break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board);

        initialize();

        boardUIHandler.showLoadingBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initDebug tries to load the OpenCV library bundled with the app; only if that fails is
        // the library loaded asynchronously, with the result reported to mLoaderCallback.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("4.3.0", this, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Order matters here: the fragments and the UI handler must exist before handleIntent, because
     * it passes the bitmap to boardUIHandler and then reads it back for segmentation.
     */
    private void initialize(){
        fragmentManager = getSupportFragmentManager();
        fragmentUtils = new FragmentUtils(this);

        fragmentUtils.addLoadingFragment(R.id.root_board);
        fragmentUtils.addCurveFragment(R.id.relative_center);
        fragmentUtils.addSubscriptionFragment(R.id.root_board);

        fragmentUtils.setSubscriptionFragmentListener(this);

        boardUIHandler = new BoardUIHandler(this, (RelativeLayout) findViewById(R.id.root_board));
        boardUIHandler.setBoardListener(this);
        boardUIHandler.setFragmentUtils(fragmentUtils);

        handleIntent();
    }

    private void handleIntent(){
        Intent intent = getIntent();
        photoUri = intent.getParcelableExtra("imageUri");
        System.out.println("photoUri = " + photoUri);
        image = readImage(photoUri);

        phocusEffect = new PhocusEffect(this);
        phocusEffect.setPhocusEffectListener(this);

        // Must follow readImage, which sets bm, and must come before GetMaskFromDeepLab, which
        // takes boardUIHandler.inputBitmap as the segmentation input.
        boardUIHandler.setInputBitmap(bm);

        phocusEffect.setImage(image);
        GetMaskFromDeepLab();
        isFirstTime = true;
    }

    private void GetMaskFromDeepLab()
    {
        portraitBlurAsync= new PortraitBlurAsync();

        portraitBlurAsync.setBitmap(boardUIHandler.inputBitmap);
        portraitBlurAsync.setContext(this);
        portraitBlurAsync.setSegmentationListener(this);
        portraitBlurAsync.executeAI();
    }



    /**
     * Tries Helper.normalizeImageForUri first and, if that returns null, decodes the URI with 3000
     * x 3000 limits; it stores the bitmap in bm and its Mat in image, and also returns the Mat.
     */
    private Mat readImage(Uri photoUri){
        bm = Helper.normalizeImageForUri(this, photoUri);
        if(bm == null) bm = ImageUtils.decodeBitmapFromUri(photoUri, 3000, 3000);

        image = Helper.bitmapToMat(bm);
        return image;
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onExportClicked() {
        System.out.println("outputBitmap = " + boardUIHandler.outputBitmap.getWidth() + " x " + boardUIHandler.outputBitmap.getHeight());
        Uri uri = ImageUtils.saveImage(boardUIHandler.outputBitmap, this);
        System.out.println("uri = " + uri);

        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imageUri", uri);
        startActivity(intent);
    }

    @Override
    public void onPhocusClicked() {
        if(boardUIHandler.thumbnailRow.getVisibility() == View.VISIBLE){
            boardUIHandler.thumbnailRow.setVisibility(View.GONE);
        } else {
            boardUIHandler.thumbnailRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCurveClicked(Boolean isFree) {
        // A false isFree closes the curve fragment and restores the board: all children are
        // re-enabled and the curve button is animated to its closed state.
        if(isFree == true){
            fragmentUtils.showCurveFragment();
        } else {
            fragmentUtils.hideCurveFragment();
            boardUIHandler.enableAllChilds();
            boardUIHandler.animateClickedButton(boardUIHandler.curveButton, boardUIHandler.STATE_CLOSED);
        }
    }

    @Override
    public void onMagicWandClicked() {
       phocusEffect.processSmartSelection(image, boardUIHandler.getMask());
    }

    @Override
    public void onLifeTimeClicked() {
    }

    @Override
    public void onMonthlyClicked() {

    }

    @Override
    public void onYearlyClicked() {

    }

    @Override
    public void onCancelClicked() {
    }

    @Override
    public void onBrushClicked() {
    }

    @Override
    public void onEraserClicked() {
    }

    @Override
    public void onModeSelected(int mode)
    {
        phocusEffect.processImage(this, image, boardUIHandler.getMask(), boardUIHandler.blurSize, mode);
    }

    @Override
    public void onMaskChanged(Mat newMask)
    {
        phocusEffect.setMask(newMask);
        phocusEffect.processImage(this, image, boardUIHandler.getMask(), boardUIHandler.blurSize, phocusEffect.getMode());
    }

    @Override
    public void onBlurChanged(int newValue)
    {
        // Modes 0 and 7 re-render right away with the new value; in any other mode the size is
        // only stored in PhocusEffect and nothing is re-rendered here.
        if(phocusEffect.getMode() == 0 || phocusEffect.getMode() == 7)
            phocusEffect.processImage(this, image, boardUIHandler.getMask(), newValue , phocusEffect.getMode());
        else phocusEffect.setBlurSize(newValue);
    }

    @Override
    public void onCurveMidPointChanged(ArrayList<Point> newCurve, int pos)
    {
        phocusEffect.changeCurve(pos, newCurve);
        phocusEffect.processImage(this, image, boardUIHandler.getMask(), boardUIHandler.blurSize, phocusEffect.getMode());
    }

    @Override
    public void onApplyEffectPreExecute() {
        boardUIHandler.showLoadingBar();
    }

    @Override
    public void onApplyEffectPostExecute(Mat processedMat) {
        // The rendered Mat becomes the visible output that onExportClicked later saves, and this
        // is where both loading indicators are dismissed.
        boardUIHandler.setOutputBitmap(Helper.matToBitmap(processedMat));
        boardUIHandler.hideLoadingBar();
        fragmentUtils.hideLoadingFragment();
    }

    @Override
    public void onApplyAllEffectsPreExecute() {
    }

    @Override
    public void onApplyAllEffectsPostExecute(ArrayList<Mat> thumbnail) {
        boardUIHandler.setThumbnails(thumbnail);
        // Once thumbnails for every mode are ready, mode 0 is rendered as the first full output
        // and isFirstTime is cleared.
        phocusEffect.processImage(this, image, boardUIHandler.getMask(), boardUIHandler.blurSize, 0);
        isFirstTime = false;
    }

    @Override
    public void onSmartPreExecute() {
        boardUIHandler.showLoadingBar();
    }

    @Override
    public void onSmartPostExecute(Mat smartMask) {
        boardUIHandler.setMask(smartMask);
        boardUIHandler.hideLoadingBar();
    }




    @Override
    public void ApplySegmentationPreExecute() {

    }

    @Override
    public void ApplySegmentationPostExecute(Mat mask)
    {
        // Converts the mask in place from four-channel BGRA to a single gray channel before it is
        // stored and used for all thumbnails.
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2GRAY);
        boardUIHandler.setMask(mask);
        phocusEffect.processAllImages(this, image, mask, boardUIHandler.blurSize);

    }
}
