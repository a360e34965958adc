/*
 * Builds a row of five thumbnail buttons from the thumbnail_effects layout and routes each
 * button's click to one method of an EffectListener. Both constructors inflate the layout into the
 * row and wire the clicks at once, so setBitmaps can be called right after construction to fill
 * the buttons with previews. hide and show slide the row down by its own height and back, and the
 * isHided flag keeps repeated calls from restarting the animation.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;

import java.util.ArrayList;

import org.opencv.core.Mat;

import ellezo.com.phocus.R;

public class ThumbnailEffectsRow extends TableRow {
    //Thumbnail Bitmap
    Bitmap portraitModeThumbnail, portraitLightingThumbnail, monoLightingThumbnail, splashThumbnail, fadeThumbnail;
    //Mask
    Mat mask;
    //Image
    Mat image;

    TableRow row;
    Context mContext;
    ImageButton portraitModeButton, portraitLightingButton, monoLightingButton, splashButton, fadeButton;

    //Flag
    boolean isHided = false;

    /**
     * One callback per button; the row passes no data, so the listener must hold whatever it needs
     * to apply the effect.
     */
    public interface EffectListener {
        void onPortraitModeClicked();
        void onPortraitLightingClicked();
        void onMonoLightingClicked();
        void onSplashClicked();
        void onFadeClicked();
    }

    EffectListener effectListener;

    public ThumbnailEffectsRow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ThumbnailEffectsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Must be called before any button is clicked, since every click handler calls effectListener
     * without a null check.
     */
    public void setEffectListener(EffectListener effectListener) {
        this.effectListener = effectListener;
    }

    public void init(){
        // Inflating with this as the root attaches the layout's views to the row, which is why
        // findViewById on the row finds the buttons.
        inflate(mContext, R.layout.thumbnail_effects, this);
        portraitModeButton = (ImageButton) findViewById(R.id.portraitModeButton);
        // Clipping to the outline trims the button's image to the shape of its outline, such as
        // the rounded corners of its background.
        portraitModeButton.setClipToOutline(true);
        portraitLightingButton = (ImageButton) findViewById(R.id.portraitLightingButton);
        portraitLightingButton.setClipToOutline(true);
        monoLightingButton = (ImageButton) findViewById(R.id.monoLightingButton);
        monoLightingButton.setClipToOutline(true);
        splashButton = (ImageButton) findViewById(R.id.splashButton);
        splashButton.setClipToOutline(true);
        fadeButton = (ImageButton) findViewById(R.id.fadeButton);
        fadeButton.setClipToOutline(true);

        buttonClickOperations();
    }

    public void buttonClickOperations() {
        portraitModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectListener.onPortraitModeClicked();
            }
        });

        portraitLightingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectListener.onPortraitLightingClicked();
            }
        });

        monoLightingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectListener.onMonoLightingClicked();
            }
        });

        splashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectListener.onSplashClicked();
            }
        });

        fadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectListener.onFadeClicked();
            }
        });
    }

    /**
     * The list order is fixed: index 0 portrait mode, 1 portrait lighting, 2 mono lighting, 3
     * splash, 4 fade. A list shorter than five throws IndexOutOfBoundsException before any button
     * changes, and items past index 4 are ignored.
     */
    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        portraitModeThumbnail = bitmaps.get(0);
        portraitLightingThumbnail = bitmaps.get(1);
        monoLightingThumbnail = bitmaps.get(2);
        splashThumbnail = bitmaps.get(3);
        fadeThumbnail = bitmaps.get(4);

        portraitModeButton.setImageBitmap(portraitModeThumbnail);
        portraitLightingButton.setImageBitmap(portraitLightingThumbnail);
        monoLightingButton.setImageBitmap(monoLightingThumbnail);
        splashButton.setImageBitmap(splashThumbnail);
        fadeButton.setImageBitmap(fadeThumbnail);
    }


    /**
     * Slides down by the current height so the row sits just below where it was; the flag is set
     * at once, not when the animation ends.
     */
    public void hide(){
        if(!isHided) {
            this.animate().translationY(this.getHeight());
            isHided = true;
        }
    }
    public void show(){
        if(isHided) {
            this.animate().translationY(0);
            isHided = false;
        }
    }



}
