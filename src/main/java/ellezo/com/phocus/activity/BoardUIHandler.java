/*
 * Drives the photo editing board. It wires the toolbar buttons, seek bar, mask view group and
 * thumbnail row found in a given root layout, and turns their events into calls on a
 * BoardListener. Each toggle button keeps its selected state as a Boolean tag that
 * animateClickedButton flips. Those tags together with mode_ui decide whether the mask view draws,
 * erases or is idle. Leaving editing hands the current mask to the listener, and one seek bar sets
 * the blur amount when idle and the brush size while editing. setBoardListener must be called
 * before user interaction, because many handlers call the listener without a null check.
 */
package ellezo.com.phocus.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import ellezo.com.phocus.Fragments.FragmentUtils;
import ellezo.com.phocus.Mask.MaskUpdateView;
import ellezo.com.phocus.Mask.MaskViewGroup;
import ellezo.com.phocus.PhocusMethods.Helper;
import ellezo.com.phocus.R;
import ellezo.com.phocus.ThumbnailRow;

public class BoardUIHandler implements ThumbnailRow.ModeListener, MaskViewGroup.MaskListener, FragmentUtils.CurveFragmentListener {
    /**
     * Editing state of the board: DRAW and REMOVE are the brush and eraser tools, and NONE means
     * the mask is not being edited and the seek bar controls blur.
     */
    enum Mode_UI {DRAW, REMOVE, NONE}

    /**
     * Tags are compared with == against these two fields, so a button's tag must only ever be one
     * of these two objects for the checks to match.
     */
    public Boolean STATE_OPEN = true;
    public Boolean STATE_CLOSED = false;

    /**
     * Last seek bar value; blurSize or brushSize copies it depending on mode_ui, and all three
     * start at 30.
     */
    public int progress = 30;
    public int blurSize = 30;
    public int brushSize = 30;
    Bitmap outputBitmap;
    Bitmap inputBitmap;
    ArrayList<Mat> thumbnails = new ArrayList<>();
    /**
     * Mode index last picked in the thumbnail row, stored by OnModeSelected before it is passed on
     * to the listener.
     */
    public int Mode = 0;
    RelativeLayout rootLayout;
    Context context;

    //views
    TableRow rowBottom, rowTop, rowSettings, rowLoading;
    ImageButton undoButton, redoButton, backButton, phocusButton, curveButton, settingsButton, magicWandButton, exportButton;
    ImageButton brushButton, eraserButton;
    SeekBar settingsBar;
    MaskViewGroup maskViewGroup;
    ThumbnailRow thumbnailRow;

    Mode_UI mode_ui;

    Mat inputImage;
    /**
     * Last mask received from the mask view group or given to setMask; getMask reads the view
     * instead of this field.
     */
    Mat mask;

    //fragmentUtilities
    FragmentUtils fragmentUtils;

    BoardListener boardListener;

    //constructor
    public BoardUIHandler(Context context, RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
        this.context = context;
        // Views must be looked up before listeners are attached, because setupClickListeners calls
        // methods on the button fields directly.
        initializeViews();
        setupClickListeners();
    }

    @Override
    public void onMaskChanged(Mat mask) {
        // Only caches the mask; the board listener hears about a mask only when editing ends
        // through setMode_UI(NONE).
        this.mask = mask;
    }

    @Override
    public void onPointChanged(ArrayList<Point> points, int index) {
        // Curve points from the curve fragment are forwarded unchanged, which happens only after
        // setFragmentUtils has registered this handler.
        boardListener.onCurveMidPointChanged(points, index);
    }

    private void initializeViews() {

        rowBottom = (TableRow) rootLayout.findViewById(R.id.table_row_bottom);
        rowTop = (TableRow) rootLayout.findViewById(R.id.table_row_top);
        rowSettings = (TableRow) rootLayout.findViewById(R.id.row_settings);
        rowLoading = (TableRow) rootLayout.findViewById(R.id.table_row_loading);
        // The loading row takes the top row's layout parameters so it is placed by the same rules,
        // and starts GONE so it takes no space until showLoadingBar.
        rowLoading.setLayoutParams(rowTop.getLayoutParams());
        rowLoading.setVisibility(View.GONE);

        backButton = (ImageButton) rootLayout.findViewById(R.id.back_button);
        undoButton = (ImageButton) rootLayout.findViewById(R.id.undo_button);
        redoButton = (ImageButton) rootLayout.findViewById(R.id.redo_button);
        exportButton = (ImageButton) rootLayout.findViewById(R.id.export_button);

        magicWandButton = (ImageButton) rootLayout.findViewById(R.id.magic_wand_button);
        phocusButton = (ImageButton) rootLayout.findViewById(R.id.phocus_button);

        brushButton = (ImageButton) rootLayout.findViewById(R.id.brush_button);
        eraserButton = (ImageButton) rootLayout.findViewById(R.id.eraser_button);

        curveButton = (ImageButton) rootLayout.findViewById(R.id.curve_button);
        settingsButton = (ImageButton) rootLayout.findViewById(R.id.settings_button);

        maskViewGroup = (MaskViewGroup) rootLayout.findViewById(R.id.mask_view_group);
        maskViewGroup.maskView.setMode(MaskUpdateView.MODE_NONE);

        thumbnailRow = (ThumbnailRow) rootLayout.findViewById(R.id.thumbnail_row);

        //common tag
        backButton.setTag(STATE_CLOSED);
        undoButton.setTag(STATE_CLOSED);
        redoButton.setTag(STATE_CLOSED);
        exportButton.setTag(STATE_CLOSED);
        magicWandButton.setTag(STATE_CLOSED);
        phocusButton.setTag(STATE_CLOSED);
        brushButton.setTag(STATE_CLOSED);
        eraserButton.setTag(STATE_CLOSED);
        curveButton.setTag(STATE_CLOSED);
        settingsButton.setTag(STATE_CLOSED);

        //settings seekBar
        settingsBar = (SeekBar) rootLayout.findViewById(R.id.seekbar_settings);

        // All buttons start with a CLOSED tag and mode_ui starts as NONE, matching the MODE_NONE
        // given to the mask view above.
        this.mode_ui = Mode_UI.NONE;
    }

    private void setupClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animateClickedButtonOnce only flashes the button and puts its tag back to CLOSED
                // after 200 ms, so the action buttons keep no selected state.
                animateClickedButtonOnce(backButton);
                boardListener.onBackClicked();
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClickedButtonOnce(undoButton);
                maskViewGroup.maskView.OnUndo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClickedButtonOnce(redoButton);
                maskViewGroup.maskView.OnRedo();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardListener.onExportClicked();
                animateClickedButtonOnce(exportButton);
            }
        });

        magicWandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClickedButtonOnce(magicWandButton);
                boardListener.onMagicWandClicked();
            }
        });

        phocusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardListener.onPhocusClicked();
            }
        });

        brushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, and then the brush tag is flipped, so the tag read
                // afterwards is the new state. Example: an unselected brush (CLOSED) becomes OPEN,
                // so the else branch deselects the eraser, switches the mask view to drawing and
                // hides the thumbnail row with GONE.
                boardListener.onBrushClicked();
                animateClickedButton(brushButton, (Boolean) brushButton.getTag());
                // The brush was just deselected, so editing stops; setMode_UI(NONE) also pushes
                // the current mask to the listener.
                if (brushButton.getTag() == STATE_CLOSED) {
                    maskViewGroup.maskView.setMode(MaskUpdateView.MODE_NONE);
                    setMode_UI(Mode_UI.NONE);
                    thumbnailRow.setVisibility(View.VISIBLE);
                } else {
                    // Passing OPEN forces the eraser into the deselected state whatever its tag,
                    // so brush and eraser are not both selected after this click.
                    animateClickedButton(eraserButton, STATE_OPEN);
                    maskViewGroup.maskView.setMode(MaskUpdateView.MODE_DRAW);
                    setMode_UI(Mode_UI.DRAW);
                    thumbnailRow.setVisibility(View.GONE);
                }
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the brush, but selecting it forces the brush off and picks
                // REMOVE. The thumbnail row is hidden with INVISIBLE, which closing the settings
                // row later restores, unlike the GONE used by the brush.
                boardListener.onEraserClicked();
                animateClickedButton(eraserButton, (Boolean) eraserButton.getTag());

                if (eraserButton.getTag() == STATE_CLOSED) {
                    maskViewGroup.maskView.setMode(MaskUpdateView.MODE_NONE);
                    setMode_UI(Mode_UI.NONE);
                    thumbnailRow.setVisibility(View.VISIBLE);
                } else {
                    animateClickedButton(brushButton, STATE_OPEN);
                    maskViewGroup.maskView.setMode(MaskUpdateView.MODE_REMOVE);
                    setMode_UI(Mode_UI.REMOVE);
                    thumbnailRow.setVisibility(View.INVISIBLE);
                }
            }
        });

        curveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen before the curve tag is flipped at the end. CLOSED means
                // the curve is being opened and the listener gets true; OPEN means it is being
                // closed and gets false.
                if (curveButton.getTag() == STATE_CLOSED) {
                    thumbnailRow.setVisibility(View.GONE);
                    // Passing OPEN deselects the settings button whatever its state, and the
                    // settings row is hidden, so settings and curve are not shown together.
                    animateClickedButton(settingsButton, STATE_OPEN);
                    rowSettings.setVisibility(View.GONE);
                    boardListener.onCurveClicked(true);
                } else {
                    boardListener.onCurveClicked(false);
                }
                animateClickedButton(curveButton, (Boolean) curveButton.getTag());
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the tag is flipped first, so OPEN below means the settings row is being
                // shown.
                animateClickedButton(settingsButton, (Boolean) settingsButton.getTag());
                if (settingsButton.getTag() == STATE_OPEN) {
                    // Only a visible thumbnail row is hidden, and with INVISIBLE, so the close
                    // branch restores exactly that case; a row hidden with GONE by the brush or
                    // curve stays hidden.
                    if(thumbnailRow.getVisibility() == View.VISIBLE) {
                        thumbnailRow.setVisibility(View.INVISIBLE);
                    }
                    animateRow(rowSettings, true);
                } else {
                    animateRow(rowSettings, false);
                    if(thumbnailRow.getVisibility() == View.INVISIBLE) {
                        thumbnailRow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        settingsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresstmp, boolean fromUser) {
                // fromUser is not checked, so progress changes made from code also update progress
                // and, while editing, the brush size.
                progress = progresstmp;
                System.out.println("progresschanged");
                // While drawing or erasing, the brush size follows the thumb on every step; in
                // NONE nothing is applied until the drag ends.
                if (mode_ui == Mode_UI.DRAW) {
                    brushSize = progress;
                    maskViewGroup.maskView.stabilizeTouchPosition();
                    maskViewGroup.maskView.setIsTouchPointDrawable(true);
                    maskViewGroup.maskView.setBrushSize(brushSize);
                }
                else if (mode_ui == Mode_UI.REMOVE) {
                    brushSize = progress;
                    maskViewGroup.maskView.stabilizeTouchPosition();
                    maskViewGroup.maskView.setIsTouchPointDrawable(true);
                    maskViewGroup.maskView.setBrushSize(brushSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println("track has started");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("track has stopped");
                // Blur is applied only on release, so the listener gets one onBlurChanged per drag
                // instead of one per step. Example: dragging from 30 to 55 in NONE leaves blurSize
                // at 30 until the finger lifts, then sets it to 55 and notifies once.
                progress = seekBar.getProgress();
                if (mode_ui == Mode_UI.NONE) {
                    System.out.println("Mode_UI = NONE");
                    blurSize = progress;
                    boardListener.onBlurChanged(blurSize);
                } else if (mode_ui == Mode_UI.DRAW) {
                    brushSize = progress;
                    maskViewGroup.maskView.stabilizeTouchPosition();
                    maskViewGroup.maskView.setIsTouchPointDrawable(true);
                    maskViewGroup.maskView.setBrushSize(brushSize);
                }else if (mode_ui == Mode_UI.REMOVE) {
                    brushSize = progress;
                    maskViewGroup.maskView.stabilizeTouchPosition();
                    maskViewGroup.maskView.setIsTouchPointDrawable(true);
                    maskViewGroup.maskView.setBrushSize(brushSize);
                }
            }
        });

        // Routes thumbnail mode picks to OnModeSelected and mask updates to onMaskChanged.
        thumbnailRow.setModeListener(this);
        maskViewGroup.setMaskListener(this);
    }

    /**
     * Editing shows undo, redo and magic wand and removes export, and leaving editing does the
     * reverse. Undo and redo use INVISIBLE so the row keeps their space, while magic wand and
     * export use GONE and collapse.
     */
    private void changeStateOfButtons(Mode_UI mode) {
        if (mode == Mode_UI.DRAW || mode == Mode_UI.REMOVE) {
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            magicWandButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.GONE);
        } else {
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
            magicWandButton.setVisibility(View.GONE);
            exportButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No animation runs here: showing sets VISIBLE, and hiding sets INVISIBLE so the row keeps its
     * space in the layout.
     */
    private void animateRow(TableRow row, Boolean show) {
        if (show) {
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches from the state passed in, not from the tag. false or CLOSED selects the button
     * (scale 1.5, amber tint, tag OPEN), and true or OPEN deselects it (scale 1.0, white tint, tag
     * CLOSED). Passing the button's own tag flips it, while passing a constant forces a state. A
     * null argument fails on unboxing.
     */
    public void animateClickedButton(ImageButton button, Boolean isClicked) {
        if (!isClicked) {
            //not selected --> selected
            button.animate().scaleX(1.5f).scaleY(1.5f).setDuration(250);
            Drawable wrapDrawable = DrawableCompat.wrap(button.getDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.amber));
            button.setTag(STATE_OPEN);
        } else {
            //selected --> deselect
            button.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250);
            Drawable wrapDrawable = DrawableCompat.wrap(button.getDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.white));
            button.setTag(STATE_CLOSED);
        }
    }

    /**
     * Marks the button selected and reverts it 200 ms later on a Handler bound to the calling
     * thread's looper; the grow animation also lasts 200 ms, so the shrink starts as it ends.
     */
    private void animateClickedButtonOnce(final ImageButton button) {
        Drawable wrapDrawable = DrawableCompat.wrap(button.getDrawable());
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.amber));
        button.setTag(STATE_OPEN);
        button.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                button.animate().scaleY(1.0f).scaleX(1.0f).setDuration(250);
                Drawable wrapDrawable = DrawableCompat.wrap(button.getDrawable());
                DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.white));
                button.setTag(STATE_CLOSED);
            }
        }, 200);
    }

    public Mode_UI getMode_UI() {
        return mode_ui;
    }

    /**
     * DRAW also forces the brush selected and the mask view into drawing. NONE first hands the
     * mask view's current mask to the listener and then stops editing. REMOVE sets no view mode
     * here, so the caller sets MODE_REMOVE itself, as the eraser click does.
     */
    public void setMode_UI(Mode_UI mode_ui) {
        this.mode_ui = mode_ui;
        if (mode_ui == Mode_UI.DRAW) {
            animateClickedButton(brushButton, STATE_CLOSED);
            maskViewGroup.maskView.setMode(MaskUpdateView.MODE_DRAW);
        } else if (mode_ui == Mode_UI.NONE) {
            boardListener.onMaskChanged(maskViewGroup.maskView.getMask());
            maskViewGroup.maskView.setMode(MaskUpdateView.MODE_NONE);
        }
        changeStateOfButtons(mode_ui);
    }

    public void setBoardListener(BoardListener boardListener) {
        this.boardListener = boardListener;
    }

    public Mat getMask() {
        return maskViewGroup.maskView.getMask();
    }

    public void setMask(Mat mask) {
        this.mask = mask;
        maskViewGroup.maskView.setMask(mask);
    }

    public Bitmap getOutputBitmap() {
        return outputBitmap;
    }

    /**
     * Input and output bitmaps are shown in the same view, so whichever setter ran last decides
     * what is displayed.
     */
    public void setOutputBitmap(Bitmap outputBitmap) {
        this.outputBitmap = outputBitmap;
        maskViewGroup.setImageBitmap(outputBitmap);
    }

    public Bitmap getInputBitmap() {
        return inputBitmap;
    }

    public void setInputBitmap(Bitmap inputBitmap) {
        this.inputBitmap = inputBitmap;
        // The input is also kept as an OpenCV Mat converted by Helper.bitmapToMat.
        inputImage = Helper.bitmapToMat(inputBitmap);
        maskViewGroup.setImageBitmap(inputBitmap);
    }

    public int getMode() {
        return Mode;
    }

    public void setMode(int mode) {
        this.Mode = mode;
    }

    /**
     * The thumbnail row builds its buttons from these Mats, and picks come back through
     * OnModeSelected.
     */
    public void setThumbnails(ArrayList<Mat> thumbnails) {
        this.thumbnails = thumbnails;
        thumbnailRow.initializeButtons(thumbnails);
    }

    public FragmentUtils getFragmentUtils() {
        return fragmentUtils;
    }

    public void setFragmentUtils(FragmentUtils fragmentUtils) {
        this.fragmentUtils = fragmentUtils;
        // Registers this handler so that curve point changes reach onPointChanged and then the
        // board listener.
        fragmentUtils.setCurveFragmentListener(this);
    }

    @Override
    public void OnModeSelected(int mode) {
        setMode(mode);
        boardListener.onModeSelected(mode);
    }

    public void disableAllChilds(){
        rowTop.setVisibility(View.INVISIBLE);
        rowBottom.setVisibility(View.INVISIBLE);
        maskViewGroup.setVisibility(View.INVISIBLE);
        thumbnailRow.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the four views to VISIBLE whatever mode_ui is, so a thumbnail row hidden for
     * drawing becomes visible again.
     */
    public void enableAllChilds(){
        rowTop.setVisibility(View.VISIBLE);
        rowBottom.setVisibility(View.VISIBLE);
        maskViewGroup.setVisibility(View.VISIBLE);
        thumbnailRow.setVisibility(View.VISIBLE);
    }

    public void showLoadingBar(){
        // The loading row is shown with VISIBLE and hidden with GONE, so it takes no space while
        // hidden.
        rowLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBar(){
        rowLoading.setVisibility(View.GONE);
    }
}
