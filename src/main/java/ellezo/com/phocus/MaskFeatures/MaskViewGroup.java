/*
 * Hosts a mask-editing screen: an image, a drawing overlay that holds the mask, a magnifier,
 * brush, eraser, magic, undo and redo buttons, and a size bar. The two-argument constructor
 * inflates the layout with findObjects and then wires the listeners with objectOperations. Touches
 * on the overlay refresh the magnifier with a snapshot of the image view, and size bar changes go
 * to the overlay, the magnifier and the external listener. The magic button runs a background task
 * that reads the overlay mask, combines it with the original bitmap in a smart selection and
 * writes the result back to the overlay. The external listener must be set before the portrait
 * button or size bar is used, since both call it directly.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Objects;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import ellezo.com.phocus.PhocusMethods.Helper;
import ellezo.com.phocus.R;

public class MaskViewGroup extends RelativeLayout {
    ZoomView zoomView;
    MaskUpdateView maskUpdateView;
    ImageButton drawerButton;
    ImageButton eraserButton;
    ImageButton magicButton;
    ImageButton redoButton, undoButton;
    ProportionalImageView imageView;
    RelativeLayout relativeImage;
    RelativeLayout relativeProgress;
    Context mContext;
    Bitmap originalBitmap;
    public ImageButton portraitButton;
    MaskViewGroup maskViewGroup;
    public MaterialSeekBar seekBar;
    /**
     * Button tag values; the click handlers compare tags against these fields by identity, and
     * tags are only ever set from these two fields.
     */
    public final String NOT_CLICKED = "NOT_CLICKED";
    public final String CLICKED = "CLICKED";
    /**
     * Latest mask read from the overlay; the magic task reads it on the UI thread, replaces it on
     * a background thread and reads it again on the UI thread.
     */
    Mat mask;
    Mat featherMask;
    /**
     * Filled by the magic task with the selection result as an RGB_565 bitmap.
     */
    Bitmap maskBitmap;
    //notified of brush size and mask changes
    private OnListener listener;
    public interface OnListener{
        void onSizeChanged(Integer size);
        void onMaskChanged(Mat mat);
    }
    public void setListener(OnListener listener){
        this.listener = listener;
    }
    /**
     * magicSelection converts this bitmap, so it must be set before the magic button is pressed.
     */
    public void setOriginalBitmap(Bitmap bitmap){
        originalBitmap = bitmap;
        imageView.setImageBitmap(originalBitmap);
        zoomView.setBitmap(originalBitmap);
    }
    /**
     * Refreshes the cached mask from the overlay before returning it.
     */
    public Mat getMask(){
        mask = maskUpdateView.getMask();
        return mask;
    }
    public void setMask(Mat mat){
        this.mask = mat;
        maskUpdateView.setMask(mat);
    }

    /**
     * Keeps the context but neither inflates nor wires anything, so init must run before any
     * method that touches the child views.
     */
    public MaskViewGroup(Context context) {
        super(context);
        mContext = context;
    }

    public MaskViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Drawer and eraser start tagged NOT_CLICKED, so the first tap on either one selects it.
     */
    public void findObjects(){
        inflate(getContext(), R.layout.mask_view_foreground,this);
        maskViewGroup = this;
        zoomView = findViewById(R.id.zoomView);
        maskUpdateView = findViewById(R.id.maskUpdateView);
        redoButton = findViewById(R.id.redoButton);
        undoButton = findViewById(R.id.undoButton);
        drawerButton = findViewById(R.id.brushButton);
        drawerButton.setTag(NOT_CLICKED);
        eraserButton = findViewById(R.id.eraserButton);
        eraserButton.setTag(NOT_CLICKED);
        magicButton = findViewById(R.id.magicButton);
        imageView = findViewById(R.id.imageView);
        imageView.setDrawingCacheEnabled(true);
        relativeImage = findViewById(R.id.relativeImage);
        relativeProgress = findViewById(R.id.relativeProgress);
        portraitButton = findViewById(R.id.portraitButton);
        portraitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the overlay's current mask to the external listener.
                listener.onMaskChanged(maskUpdateView.getMask());
            }
        });
        seekBar = findViewById(R.id.seekBar);
    }
    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; returns null before layout,
     * while width or height is still 0.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v.getWidth()>0&&v.getHeight()>0) {
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
            return b;
        } else return null;

    }
    /**
     * Needs findObjects to have run, because every handler refers to views it looked up.
     */
    public void objectOperations(){
        maskUpdateView.setMaskUpdateViewListener(new MaskUpdateView.MaskUpdateViewListener() {
            @Override
            public void onTouchDown(Point point) {
                // On down and move the magnifier is shown with a fresh snapshot of the image view
                // at the touch point; on up it is hidden.
                zoomView.setVisibility(VISIBLE);
                // Get the Bitmap from the ImageView
                zoomView.setBitmap(loadBitmapFromView(imageView));
                zoomView.setPosition(point);
            }

            @Override
            public void onTouchMove(Point point) {
                zoomView.setVisibility(VISIBLE);
                // Get the Bitmap from the ImageView
                zoomView.setBitmap(loadBitmapFromView(imageView));
                zoomView.setPosition(point);
            }

            @Override
            public void onTouchUp(Point point) {
                zoomView.setVisibility(INVISIBLE);
                // Get the Bitmap from the ImageView
                zoomView.setBitmap(loadBitmapFromView(imageView));
                zoomView.setPosition(point);
            }
        });
        // Eraser toggle: if it is not selected, it is highlighted, the brush is reset to normal
        // and the overlay switches to remove mode; otherwise it is reset and the overlay stops
        // editing. The second argument to clickTheButton is the state the button is leaving.
        eraserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eraserButton.getTag()==NOT_CLICKED){
                    clickTheButton(eraserButton,NOT_CLICKED);
                    clickTheButton(drawerButton,CLICKED);
                    maskUpdateView.setMode(MaskUpdateView.MODE_REMOVE);
                }else{
                    clickTheButton(eraserButton,CLICKED);
                    maskUpdateView.setMode(MaskUpdateView.MODE_NONE);
                }
            }
        });
        // Mirror of the eraser toggle, switching the overlay to draw mode.
        drawerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerButton.getTag()==NOT_CLICKED){
                    clickTheButton(drawerButton,NOT_CLICKED);
                    clickTheButton(eraserButton,CLICKED);
                    maskUpdateView.setMode(MaskUpdateView.MODE_DRAW);
                }else{
                    clickTheButton(drawerButton,CLICKED);
                    maskUpdateView.setMode(MaskUpdateView.MODE_NONE);
                }
            }
        });
        magicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task on each tap, because an AsyncTask instance can execute only once.
                new MagicSelectionTask().execute();
            }
        });
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskUpdateView.OnUndo();
            }
        });
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskUpdateView.OnRedo();
            }
        });
        // Both callbacks steady the overlay's touch point, show it and resize the brush in the
        // overlay and the magnifier. Only the drag callback also reports the size to the external
        // listener.
        seekBar.setSizeListener(new MaterialSeekBar.SizeListener() {
            @Override
            public void onSizeChanged(int size) {
                listener.onSizeChanged(size);
                maskUpdateView.stabilizeTouchPosition();
                maskUpdateView.setIsTouchPointDrawable(true);
                maskUpdateView.setBrushSize(size);
                zoomView.setSize(size);
            }

            @Override
            public void onTouchUpSizeChanged(int size) {
                maskUpdateView.stabilizeTouchPosition();
                maskUpdateView.setIsTouchPointDrawable(true);
                maskUpdateView.setBrushSize(size);
                zoomView.setSize(size);
            }
        });
    }
    /**
     * findObjects must come first because objectOperations uses the views it assigns.
     */
    public void init(){
        findObjects();
        objectOperations();
    }
    /**
     * Clones both Mats so the smart selection works on copies of the mask and the image, then
     * replaces the mask field with its result and converts that into an RGB_565 bitmap of the same
     * size.
     */
    private Bitmap magicSelection(){
        ellezo.com.phocus.Process process = new ellezo.com.phocus.Process();
        Mat mat = Helper.bitmapToMat(originalBitmap);
        // Runs on a background thread and reads the mask field, which onPreExecute has just read
        // from the overlay, so the latest strokes are part of the selection.
        mask = process.smartSelection(mask.clone(), mat.clone());
        Bitmap bitmap = Bitmap.createBitmap(mask.width(),mask.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mask,bitmap);
        return bitmap;
    }
    /**
     * onPreExecute runs on the UI thread: it shows the progress view, reads the mask and
     * highlights the magic button. doInBackground computes the selection, and onPostExecute hides
     * the progress view, pushes the new mask to the overlay and resets the button.
     */
    private class MagicSelectionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            maskBitmap = magicSelection();
            return null;
        }

        @Override
        protected void onPreExecute() {
            relativeProgress.setVisibility(VISIBLE);
            mask = maskUpdateView.getMask();
            clickTheButton(magicButton,NOT_CLICKED);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            relativeProgress.setVisibility(INVISIBLE);
            // A clone is pushed so the overlay and the mask field do not hold the same Mat.
            maskUpdateView.setMask(mask.clone());
            clickTheButton(magicButton,CLICKED);
            super.onPostExecute(result);
        }
    }
    /**
     * The type argument is the button's current state. NOT_CLICKED scales the button to 1.5, swaps
     * in the clicked icon and retags it CLICKED. CLICKED scales it back to 1.0, restores the
     * normal icon and retags it NOT_CLICKED. Any other value leaves the button unchanged.
     */
    public void clickTheButton(ImageButton button, String type) {
        if (Objects.equals(type, NOT_CLICKED)) {
            button.animate().scaleY(1.5f).scaleX(1.5f);
            if (button == drawerButton) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_paintbrush_clicked, null));
            } else if (button == eraserButton) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_eraser_clicked, null));
            } else if (button == magicButton) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_magic_wand_clicked, null));
            }
            button.setTag(CLICKED);
        } else if (Objects.equals(type, CLICKED)) {
            button.animate().scaleX(1.0f).scaleY(1.0f);
            if (button == drawerButton) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_paintbrush, null));
            } else if (button == eraserButton) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_eraser, null));
            } else if (button == magicButton) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_magic_wand, null));
            }
            button.setTag(NOT_CLICKED);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The overlay takes the image view's layout parameters so that it covers the same area as
        // the image.
        maskUpdateView.setLayoutParams(imageView.getLayoutParams());
    }
}
