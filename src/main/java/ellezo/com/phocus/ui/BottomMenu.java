/*
 * Bottom editing bar of the photo editor: it tracks which feature button is selected, shows that
 * feature's panel in contentContainer, and receives the panels' callbacks to render results. Each
 * apply method casts menuListener to MainActivity and reads the source image, mask and cached
 * results from the static AppState. It processes them through ImageUtils or ImageProcessor and
 * passes the result to main.imageView.setInputBitmap. Panels are created on first selection and
 * reused afterwards. The public view fields and colors are never assigned here, so they must be
 * set before any click or setSelectedFeature call, and every callback does nothing until
 * setListener has supplied the activity.
 */
package ellezo.com.phocus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.android.material.slider.Slider;

import app.editor.core.AppState;
import app.editor.core.StyleTransferTask;
import app.editor.core.imaging.ImageUtils;
import app.editor.core.ui.panels.AdjustmentView;
import app.editor.core.ui.panels.BackgroundView;
import app.editor.core.ui.panels.CurveView;
import app.editor.core.ui.panels.OverlayView;
import app.editor.core.ui.panels.PhocusView;
import app.editor.core.ui.panels.StyleTransferView;
import app.editor.core.ui.panels.presets.Preset;

import image.processing.engine.ImageProcessor;

import ellezo.com.phocus.MainActivity;

/**
 * Implements one listener interface per panel, so every panel calls back into this view, which
 * then works on the activity given to setListener.
 */
public class BottomMenu extends RelativeLayout
        implements View.OnClickListener, BackgroundView.Listener, OverlayView.Listener,
        PhocusView.Listener, AdjustmentView.Listener, CurveView.Listener, StyleTransferView.Listener {

    /**
     * Feature values are stored as button tags and compared with ==, which holds because enum
     * constants are singletons; None means no panel is shown.
     */
    public enum Feature {None, Phocus, Background, Overlay, StyleTransfer, Edit, Curve, Adjustment}

    /**
     * Declares no methods; every callback below casts the listener to MainActivity, so any other
     * implementation would throw ClassCastException as soon as a panel fires.
     */
    public interface MenuListener {
    }

    /**
     * Starts as Phocus, but no panel or highlight appears until setSelectedFeature is first
     * called.
     */
    public Feature selectedFeature = Feature.Phocus;
    public ImageButton phocusButton;
    public ImageButton backgroundButton;
    public ImageButton overlayButton;
    public ImageButton styleTransferButton;
    public ImageButton editButton;
    public ImageButton curveButton;
    public ImageButton adjustmentButton;
    /**
     * Tint colors passed to setColorFilter, where they are unboxed, so both must be non-null
     * before resetIconColors or any selection runs.
     */
    public Integer selectedColor;
    public Integer normalColor;

    /**
     * Holds at most one panel at a time, because every selection empties it before adding.
     */
    public RelativeLayout contentContainer;

    /**
     * Panels stay null until their feature is first selected, then are kept and re-added on later
     * selections; the curve and adjustment callbacks read fields of these panels, so those panels
     * must already exist.
     */
    public PhocusView phocusView;
    public BackgroundView backgroundView;
    public OverlayView overlayView;
    public StyleTransferView styleTransferView;
    public CurveView curveView;
    public AdjustmentView adjustmentView;
    public LinearLayout toolbarLayout;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public ImageButton resetButton;
    public ImageButton shareButton;
    public ImageButton saveButton;
    public ImageButton helpButton;
    public Slider sizeSlider;
    public Slider opacitySlider;
    public TableRow featureRow;
    public TableRow maskRow;

    public MenuListener menuListener;

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Puts every feature button back to normalColor; each selection calls this first and then
     * tints only the chosen button.
     */
    public final void resetIconColors() {
        phocusButton.setColorFilter(normalColor);
        backgroundButton.setColorFilter(normalColor);
        overlayButton.setColorFilter(normalColor);
        styleTransferButton.setColorFilter(normalColor);
        editButton.setColorFilter(normalColor);
        curveButton.setColorFilter(normalColor);
        adjustmentButton.setColorFilter(normalColor);
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected button toggles to None; otherwise the view's tag, which
        // must be a Feature, becomes the selection.
        setSelectedFeature(
                selectedFeature == v.getTag() ? Feature.None : (Feature) v.getTag());
    }

    public void setListener(MenuListener listener) {
        menuListener = listener;
    }


    public void setSelectedFeature(Feature feature) {
        selectedFeature = feature;
        switch (selectedFeature) {
            case None:
                resetIconColors();
                // Emptying the container detaches the previous panel, so re-adding a cached panel
                // does not break the ViewGroup rule that a child may have only one parent.
                contentContainer.removeAllViews();
                break;
            case Phocus:
                resetIconColors();
                phocusButton.setColorFilter(selectedColor);
                contentContainer.removeAllViews();
                // AppState.load runs only when the Phocus panel is first built; later selections
                // reuse the thumbnail and feather set here.
                if (phocusView == null) {
                    phocusView = new PhocusView(getContext());
                    AppState.load(getContext());
                    Bitmap bitmap = AppState.imageBitmap;
                    Bitmap selectedAlphaMask = AppState.alphaMask;
                    phocusView.setThumbnail(bitmap);
                    phocusView.setFeather(selectedAlphaMask);
                }
                contentContainer.addView(phocusView);
                phocusView.setListener(this);
                break;
            case Background:
                resetIconColors();
                backgroundButton.setColorFilter(selectedColor);
                contentContainer.removeAllViews();
                if (backgroundView == null) {
                    backgroundView = new BackgroundView(getContext());
                }
                backgroundView.setListener(this);
                contentContainer.addView(backgroundView);
                break;
            case Overlay:
                resetIconColors();
                overlayButton.setColorFilter(selectedColor);
                contentContainer.removeAllViews();
                if (overlayView == null) {
                    overlayView = new OverlayView(getContext());
                }
                overlayView.setListener(this);
                contentContainer.addView(overlayView);
                break;
            case StyleTransfer:
                resetIconColors();
                styleTransferButton.setColorFilter(selectedColor);
                contentContainer.removeAllViews();
                if (styleTransferView == null) {
                    styleTransferView = new StyleTransferView(getContext());
                }
                contentContainer.addView(styleTransferView);
                styleTransferView.setListener(this);
                break;
            case Edit:
                resetIconColors();
                contentContainer.removeAllViews();
                editButton.setColorFilter(selectedColor);
                // Edit is the only case that swaps featureRow for maskRow; it shows no panel and
                // turns on the mask display in the activity's image view.
                featureRow.setVisibility(View.GONE);
                maskRow.setVisibility(View.VISIBLE);
                if (menuListener != null) {
                    ((MainActivity) menuListener).imageView.setMaskVisibility(true);
                }
                break;
            case Curve:
                resetIconColors();
                curveButton.setColorFilter(selectedColor);
                contentContainer.removeAllViews();
                if (curveView == null) {
                    curveView = new CurveView(getContext());
                }
                contentContainer.addView(curveView);
                curveView.setListener(this);
                break;
            case Adjustment:
                resetIconColors();
                adjustmentButton.setColorFilter(selectedColor);
                contentContainer.removeAllViews();
                if (adjustmentView == null) {
                    adjustmentView = new AdjustmentView(getContext());
                }
                adjustmentView.setListener(this);
                contentContainer.addView(adjustmentView);
                break;
        }
    }

    @Override
    public void applyPreset(Preset preset) {
        if (menuListener != null) {
            MainActivity main = (MainActivity) menuListener;
            Bitmap filterBMap=null;
            // These two presets call applyFilter three times with the same arguments; only the
            // last returned bitmap is kept as current and filtered.
            if (preset.name.equals("Stage Lighting") ||
                    preset.name.equals("Mono Lighting")) {
                for (int index = 0; index < 3; index++) {
                    main.currentBitmap = ImageUtils.applyFilter(
                            main, preset.name, preset.value);
                }
                filterBMap = main.currentBitmap;
                AppState.filteredBitmap = filterBMap;
            } else if (preset.name.equals("None")) {
                // None restores the original: both the background cache and the current bitmap
                // point back at AppState.imageBitmap, while filteredBitmap keeps its previous
                // value.
                AppState.backgroundBitmap = AppState.imageBitmap;
                main.currentBitmap = AppState.imageBitmap;
            } else {
                filterBMap = ImageUtils.applyFilter(main, preset.name, preset.value);
                main.currentBitmap= filterBMap;
                AppState.filteredBitmap = filterBMap;
            }
            main.imageView.setInputBitmap(main.currentBitmap);
        }
    }

    /**
     * Rebuilds the picture from AppState.getCurrentBitmap on each call, using the slider values
     * held in adjustmentView and read through main.bottomMenu; the adjustment and value arguments
     * are not read, and only mode's ordinal picks the path.
     */
    @Override
    public void applyAdjustment(AdjustmentView.Adjustment adjustment, float value, AdjustmentView.Mode mode) {
        if (menuListener != null) {
            MainActivity main = (MainActivity) menuListener;
            // Create the shared ImageProcessor once, on first use, before the static processing
            // calls below.
            if (ImageProcessor.instance == null) {
                ImageProcessor.instance = new ImageProcessor(main);
            }
            ImageProcessor instance = ImageProcessor.instance;
            // Ordinal 0 adjusts the whole image; 1 and 2 build a foreground and a background
            // version and blend them through AppState.alphaMask; any other ordinal skips
            // processing and shows main.currentBitmap as it stands.
            switch (mode.ordinal()) {
                case 0: {
                    // whole image
                    Bitmap imageBitmap = AppState.getCurrentBitmap();
                    // A mutable copy goes to applyAdjustments, so the bitmap returned by
                    // getCurrentBitmap is not the one handed over.
                    Bitmap imageBitmapCopy = imageBitmap.copy(imageBitmap.getConfig(), true);
                    // Only this path also records its result in AppState.filteredBitmap.
                    AppState.filteredBitmap = main.currentBitmap = ImageProcessor.applyAdjustments(
                            imageBitmapCopy,
                            main.bottomMenu.adjustmentView.allBrightness,
                            main.bottomMenu.adjustmentView.allContrast,
                            main.bottomMenu.adjustmentView.allHighlights,
                            main.bottomMenu.adjustmentView.allSaturation,
                            main.bottomMenu.adjustmentView.allExposure,
                            main.bottomMenu.adjustmentView.allShadows,
                            main.bottomMenu.adjustmentView.allWarmth,
                            main.bottomMenu.adjustmentView.allTint
                    );
                    break;
                }
                case 1: {
                    // foreground and background adjusted separately, then blended through the mask
                    Bitmap oldBitmap = AppState.getCurrentBitmap();
                    Bitmap newBitmap = AppState.getCurrentBitmap();
                    // Both sources are the same current bitmap; two separate mutable copies let
                    // the foreground and background settings be applied independently.
                    Bitmap newBitmapCopy = newBitmap.copy(newBitmap.getConfig(), true);
                    Bitmap oldBitmapCopy = oldBitmap.copy(oldBitmap.getConfig(), true);
                    Bitmap fgBitmap = ImageProcessor.applyAdjustments(
                            oldBitmapCopy,
                            main.bottomMenu.adjustmentView.foregroundBrightness,
                            main.bottomMenu.adjustmentView.foregroundContrast,
                            main.bottomMenu.adjustmentView.foregroundHighlights,
                            main.bottomMenu.adjustmentView.foregroundSaturation,
                            main.bottomMenu.adjustmentView.foregroundExposure,
                            main.bottomMenu.adjustmentView.foregroundShadows,
                            main.bottomMenu.adjustmentView.foregroundWarmth,
                            main.bottomMenu.adjustmentView.foregroundTint
                    );

                    Bitmap bgBitmap =  ImageProcessor.applyAdjustments(
                            newBitmapCopy,
                            main.bottomMenu.adjustmentView.backgroundBrightness,
                            main.bottomMenu.adjustmentView.backgroundContrast,
                            main.bottomMenu.adjustmentView.backgroundHighlights,
                            main.bottomMenu.adjustmentView.backgroundSaturation,
                            main.bottomMenu.adjustmentView.backgroundExposure,
                            main.bottomMenu.adjustmentView.backgroundShadows,
                            main.bottomMenu.adjustmentView.backgroundWarmth,
                            main.bottomMenu.adjustmentView.backgroundTint
                    );

                    // ImageUtils is initialized with the activity before blendWithMask is called,
                    // with the foreground version passed first.
                    ImageUtils.initialize(main);
                    main.currentBitmap = ImageUtils.blendWithMask(fgBitmap, bgBitmap,
                                    AppState.alphaMask);
                    break;
                }
                // Same steps as ordinal 1, with the background version computed before the
                // foreground one.
                case 2: {
                    Bitmap oldBitmap = AppState.getCurrentBitmap();
                    Bitmap newBitmap = AppState.getCurrentBitmap();
                    Bitmap newBitmapCopy = newBitmap.copy(newBitmap.getConfig(), true);
                    Bitmap oldBitmapCopy = oldBitmap.copy(oldBitmap.getConfig(), true);
                    Bitmap bgBitmap =  ImageProcessor.applyAdjustments(
                            newBitmapCopy,
                            main.bottomMenu.adjustmentView.backgroundBrightness,
                            main.bottomMenu.adjustmentView.backgroundContrast,
                            main.bottomMenu.adjustmentView.backgroundHighlights,
                            main.bottomMenu.adjustmentView.backgroundSaturation,
                            main.bottomMenu.adjustmentView.backgroundExposure,
                            main.bottomMenu.adjustmentView.backgroundShadows,
                            main.bottomMenu.adjustmentView.backgroundWarmth,
                            main.bottomMenu.adjustmentView.backgroundTint
                    );

                    Bitmap fgBitmap = ImageProcessor.applyAdjustments(
                            oldBitmapCopy,
                            main.bottomMenu.adjustmentView.foregroundBrightness,
                            main.bottomMenu.adjustmentView.foregroundContrast,
                            main.bottomMenu.adjustmentView.foregroundHighlights,
                            main.bottomMenu.adjustmentView.foregroundSaturation,
                            main.bottomMenu.adjustmentView.foregroundExposure,
                            main.bottomMenu.adjustmentView.foregroundShadows,
                            main.bottomMenu.adjustmentView.foregroundWarmth,
                            main.bottomMenu.adjustmentView.foregroundTint
                    );

                    ImageUtils.initialize(main);
                    main.currentBitmap = ImageUtils.blendWithMask(fgBitmap, bgBitmap,
                                    AppState.alphaMask);
                    break;
                }
            }

            main.imageView.setInputBitmap(main.currentBitmap);
        }
    }

    /**
     * Curve results are only displayed; unlike the other callbacks, neither main.currentBitmap nor
     * any AppState field is updated.
     */
    @Override
    public void applyCurve(CurveView.Curve curve, CurveView.Region region) {
        if (menuListener != null) {
            MainActivity main = (MainActivity) menuListener;
            if (ImageProcessor.instance == null) {
                ImageProcessor.instance = new ImageProcessor(main);
            }

            ImageProcessor instance = ImageProcessor.instance;
            Bitmap resultBitmap = null;
            // ALL applies the whole-image point sets to the current bitmap; a region matched by
            // none of the three branches returns without changing the display.
            if (region == CurveView.Region.ALL) {
                Bitmap bitmap = AppState.getCurrentBitmap();
                PointF[] allPoints = main.bottomMenu.curveView.allPoints;
                PointF[] redPoints = main.bottomMenu.curveView.allRedPoints;
                PointF[] greenPoints = main.bottomMenu.curveView.allGreenPoints;
                PointF[] bluePoints = main.bottomMenu.curveView.allBluePoints;
                resultBitmap = ImageProcessor.applyCurves(bitmap,
                        allPoints,
                        redPoints,
                        greenPoints,
                        bluePoints);
            } else if (region == CurveView.Region.BACKGROUND) {
                // Background curves are applied to one read of the current bitmap and foreground
                // curves to another, then the two are blended through the mask with the foreground
                // first.
                Bitmap oldBitmap = AppState.getCurrentBitmap();
                PointF[] allPoints = main.bottomMenu.curveView.backgroundPoints;
                PointF[] redPoints = main.bottomMenu.curveView.backgroundRedPoints;
                PointF[] greenPoints = main.bottomMenu.curveView.backgroundGreenPoints;
                PointF[] bluePoints = main.bottomMenu.curveView.backgroundBluePoints;

                Bitmap backgroundBitmap = ImageProcessor.applyCurves(oldBitmap,
                        allPoints,
                        redPoints,
                        greenPoints,
                        bluePoints);

                Bitmap iBitmap = AppState.getCurrentBitmap();
                PointF[] allForegroundPoints = main.bottomMenu.curveView.foregroundPoints;
                PointF[] foregroundRedPoints = main.bottomMenu.curveView.foregroundRedPoints;
                PointF[] foregroundGreenPoints = main.bottomMenu.curveView.foregroundGreenPoints;
                PointF[] foregroundBluePoints = main.bottomMenu.curveView.foregroundBluePoints;

                Bitmap foregroundBitmap = ImageProcessor.applyCurves(iBitmap,
                        allForegroundPoints,
                        foregroundRedPoints,
                        foregroundGreenPoints,
                        foregroundBluePoints);

                resultBitmap = ImageUtils.blendWithMask(foregroundBitmap,
                                backgroundBitmap, AppState.alphaMask);
            } else if (region == CurveView.Region.FOREGROUND) {
                // FOREGROUND runs the same background-then-foreground steps and blend as the
                // BACKGROUND branch.
                Bitmap oldBitmap = AppState.getCurrentBitmap();
                PointF[] allPoints = main.bottomMenu.curveView.backgroundPoints;
                PointF[] redPoints = main.bottomMenu.curveView.backgroundRedPoints;
                PointF[] greenPoints = main.bottomMenu.curveView.backgroundGreenPoints;
                PointF[] bluePoints = main.bottomMenu.curveView.backgroundBluePoints;

                Bitmap backgroundBitmap = ImageProcessor.applyCurves(oldBitmap,
                        allPoints,
                        redPoints,
                        greenPoints,
                        bluePoints);

                Bitmap iBitmap = AppState.getCurrentBitmap();
                PointF[] allForegroundPoints = main.bottomMenu.curveView.foregroundPoints;
                PointF[] foregroundRedPoints = main.bottomMenu.curveView.foregroundRedPoints;
                PointF[] foregroundGreenPoints = main.bottomMenu.curveView.foregroundGreenPoints;
                PointF[] foregroundBluePoints = main.bottomMenu.curveView.foregroundBluePoints;

                Bitmap foregroundBitmap = ImageProcessor.applyCurves(iBitmap,
                        allForegroundPoints,
                        foregroundRedPoints,
                        foregroundGreenPoints,
                        foregroundBluePoints);

                resultBitmap = ImageUtils.blendWithMask(foregroundBitmap,
                                backgroundBitmap, AppState.alphaMask);
            } else {
                return;
            }

            main.imageView.setInputBitmap(resultBitmap);
        }
    }

    /**
     * Picking the last style again only re-mixes intensity on the calling thread; a different
     * style starts a StyleTransferTask on a new thread unless one is already marked running.
     */
    @Override
    public void applyStyleTransfer(Bitmap styleBitmap, Integer intensity, Integer styleIndex, Boolean isBusy) {
        if (menuListener != null) {
            MainActivity main = (MainActivity) menuListener;
            // lastStyleIndex is an Integer compared with equals, so it must be non-null before the
            // first call.
            if (main.lastStyleIndex.equals(styleIndex)) {
                Bitmap image = AppState.imageBitmap;
                // A mutable ARGB_8888 copy of the original is mixed with the current bitmap by
                // intensity, then blended so the masked foreground comes from the original image
                // and the rest from the mix, following the foreground-first order blendWithMask
                // gets throughout this class.
                Bitmap imageCopy = image.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap alphamaskCopy= AppState.getCurrentBitmap();
                Bitmap filterBitmap = ImageUtils.mixWithIntensity(imageCopy, alphamaskCopy, intensity);
                Bitmap resultBitmap =
                        ImageUtils.blendWithMask(image, filterBitmap, AppState.alphaMask);
                main.imageView.setInputBitmap(resultBitmap);
            } else {
                if (!main.isStyleTransferRunning) {
                    // Show the progress view, raised above other views, before the task starts.
                    main.progressView.setVisibility(View.VISIBLE);
                    main.progressView.setElevation(16);
                    // The flag is set before the thread starts, so another callback in the
                    // meantime does not start a second run.
                    main.isStyleTransferRunning = true;
                    new Thread(new StyleTransferTask(main, styleIndex, intensity)).start();
                    // Recorded only when a run starts, so a style skipped while one runs is run
                    // when picked again.
                    main.lastStyleIndex = styleIndex;
                }
            }
        }
    }

    /**
     * A new overlay is fitted to the current image and drawn over it with intensity as alpha; a
     * changed intensity with a stored overlay only re-mixes; a null overlay restores the original
     * image.
     */
    @Override
    public void applyOverlay(Bitmap overlayBitmap, Integer intensity,
                             Boolean isProgress) {
        if (menuListener != null) {
            final MainActivity main = (MainActivity) menuListener;
            if (overlayBitmap != null) {
                Bitmap bm = null;
                // Rebuild when intensity equals the last one, as when another overlay is picked
                // without moving the slider, or when nothing is stored yet; otherwise the
                // overlayBitmap argument is not used and the stored, already fitted overlay is
                // re-mixed.
                if (main.lastOverlayIntensity.equals(intensity) || AppState.overlayBitmap == null) {
                    AppState.overlayBitmap = overlayBitmap;
                    AppState.load(main);
                    Bitmap overlayCopy = AppState.getCurrentBitmap();
                    Bitmap gradientBitmap = AppState.overlayBitmap;
                    //overlay with alpha
                    int widthB = overlayCopy.getWidth(), heightB = overlayCopy.getHeight();
                    // Compare pixel counts: a 1000x800 image (800000) over a 500x500 overlay
                    // (250000) gives 1 and RESIZE_FIT, while an equal or larger overlay gives -1
                    // and RESIZE_CENTRE_CROP.
                    int larger = widthB * heightB > gradientBitmap.getWidth() * gradientBitmap.getHeight()? 1 : -1;
                    // Draw the current bitmap into a new bitmap of the same size and config, so
                    // the overlay is painted onto that new bitmap rather than onto the source.
                    bm = Bitmap.createBitmap(widthB, heightB, overlayCopy.getConfig());
                    Canvas canvas = new Canvas(bm);
                    canvas.drawBitmap(overlayCopy, new Matrix(), null);
                    ImageUtils.ResizeMode mode = larger > 0? ImageUtils.ResizeMode.RESIZE_FIT : ImageUtils.ResizeMode.RESIZE_CENTRE_CROP;
                    Bitmap resizedGradient = ImageUtils.resize(gradientBitmap,
                            overlayCopy.getWidth(), overlayCopy.getHeight(), mode);
                    Paint paint = new Paint();
                    // intensity is used as paint alpha on Android's 0 to 255 scale, so 255 draws
                    // the overlay opaque and 0 leaves the base unchanged.
                    paint.setAlpha(intensity);
                    canvas.drawBitmap(resizedGradient, 0, 0, paint);
                    // Storing the resized overlay lets later intensity changes mix against a
                    // bitmap already at the image size.
                    AppState.overlayBitmap = resizedGradient;

                } else {
                    bm = ImageUtils.mixWithIntensity(AppState.getCurrentBitmap(), AppState.overlayBitmap, intensity);
                }
                // The intensity is recorded on both paths so the next call can tell a slider move
                // from a new overlay.
                main.lastOverlayIntensity = intensity;
                main.imageView.setInputBitmap(bm);
            } else {
                // With no overlay, the original image is shown and the stored overlay is cleared,
                // so the next overlay always takes the rebuild path.
                main.imageView.setInputBitmap(AppState.imageBitmap);
                AppState.overlayBitmap = null;
            }
        }
    }

    /**
     * Replaces the area outside the mask with the chosen background, scaled to the original image;
     * a null background restores the original.
     */
    @Override
    public void applyBackground(Bitmap backgroundBitmap, Boolean isProgress) {
        if (menuListener != null) {
            MainActivity main = (MainActivity) menuListener;
            Bitmap bg;
            if (backgroundBitmap != null) {
                Bitmap backgroundBm = backgroundBitmap;
                bg = AppState.imageBitmap;
                // Scaling to the image's exact size stretches rather than crops: a 2000x1000
                // background over an 800x600 image becomes 800x600, so the crop and mask scaling
                // below all yield image-sized bitmaps.
                backgroundBm =
                        Bitmap.createScaledBitmap(backgroundBm, bg.getWidth(),
                                bg.getHeight(), true);
                Bitmap alphamask = AppState.alphaMask;

                // Crop from the top-left at the image size, which here covers the whole scaled
                // background.
                Bitmap resizedBg = Bitmap.createBitmap(backgroundBm, 0, 0, bg.getWidth(), bg.getHeight());
                // Scale the mask to the same size so blendWithMask gets three bitmaps of one size.
                Bitmap resizedFeather = Bitmap.createScaledBitmap(alphamask, resizedBg.getWidth(), resizedBg.getHeight(), true);
                // Print the three sizes to standard output; after the scaling above they are
                // equal.
                System.out.println("resizedBg = " + resizedBg.getWidth() + " " + resizedBg.getHeight());
                System.out.println("resizedFeather = " + resizedFeather.getWidth() + " " + resizedFeather.getHeight());
                System.out.println("imageBitmap = " + bg.getWidth() + " " + bg.getHeight());
                // The original image is the foreground kept inside the mask, and the new
                // background fills the rest.
                bg = ImageUtils.blendWithMask(bg, resizedBg, resizedFeather);
                // Store the scaled background and keep the blended picture as the filtered result.
                AppState.backgroundBitmap  = backgroundBm;
                AppState.filteredBitmap = bg;
            } else {
                bg = AppState.imageBitmap;
                // With no background chosen, the background cache points back at the original
                // image and filteredBitmap keeps its previous value.
                AppState.backgroundBitmap = AppState.imageBitmap;
            }
            main.imageView.setInputBitmap(bg);
        }
    }
}
