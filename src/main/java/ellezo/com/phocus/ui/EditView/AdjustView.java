/*
 * Presents five adjustment rows that share one SeekBar, and remembers a separate value for each
 * adjustment. Tapping a row calls setAdjust, which records the active adjustment, enlarges that
 * row, loads its stored value into the bar and shows the bar. When the user releases the bar, the
 * value goes to the AdjustListener with the active adjustment and is saved in that adjustment's
 * field, so returning to the row restores it. init must run first, since it finds the bar and
 * fills the row list.
 */
package ellezo.com.phocus.ui.EditView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import ellezo.com.phocus.R;

public class AdjustView extends RelativeLayout {

    SeekBar mSeekBar;

    /**
     * Gets one call per finished drag; when it is null, values are still stored locally.
     */
    AdjustListener mListener;
    /**
     * The adjustment the bar currently edits; it stays null until a row is tapped, so a drag
     * before that reports null and stores nothing.
     */
    EditView.Adjust mAdjust;
    Integer progress;

    public interface AdjustListener {
        void onAdjustChanged(EditView.Adjust adjust, Integer progress);
    }


    RelativeLayout rlBrightness, rlContrast, rlSaturation, rlClarity, rlShadow;
    ArrayList<RelativeLayout> rlList = new ArrayList<>();

    /**
     * Remembered value per adjustment, loaded into the bar by setAdjust and overwritten on each
     * finished drag.
     */
    Integer
            brightness = 50,
            contrast = 0,
            saturation = 50,
            clarity = 100,
            shadow = 0;

    public void setAdjustListener(AdjustListener mListener) {
        this.mListener = mListener;
    }

    public AdjustView(Context context) {
        super(context);
        init();
    }

    public AdjustView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdjustView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AdjustView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.adjust_view, this);

        mSeekBar = findViewById(R.id.seek_bar);
        // Seeds the field with whatever progress the layout gives the bar.
        progress = mSeekBar.getProgress();

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the end of a touch reports, so one drag gives one callback, and the
            // programmatic setProgress calls in setAdjust never reach it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progress = seekBar.getProgress();
                if (mListener != null) {
                    mListener.onAdjustChanged(mAdjust, progress);
                }
                // The value is saved after notifying, into the field matching mAdjust; e.g. with
                // Contrast active and the bar released at 30, the listener gets (Contrast, 30) and
                // contrast becomes 30.
                if (mAdjust == EditView.Adjust.Brightness) {
                    brightness = progress;
                } else if (mAdjust == EditView.Adjust.Contrast) {
                    contrast = progress;
                } else if (mAdjust == EditView.Adjust.Saturation) {
                    saturation = progress;
                } else if (mAdjust == EditView.Adjust.Clarity) {
                    clarity = progress;
                } else if (mAdjust == EditView.Adjust.Shadow) {
                    shadow = progress;
                }
            }
        });

        rlBrightness = findViewById(R.id.rl_brightness);
        rlBrightness.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdjust(EditView.Adjust.Brightness, (RelativeLayout) v);
            }
        });

        rlContrast = findViewById(R.id.rl_contrast);
        rlContrast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdjust(EditView.Adjust.Contrast, (RelativeLayout) v);
            }
        });

        rlSaturation = findViewById(R.id.rl_saturation);
        rlSaturation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdjust(EditView.Adjust.Saturation, (RelativeLayout) v);
            }
        });

        rlClarity = findViewById(R.id.rl_clarity);
        rlClarity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdjust(EditView.Adjust.Clarity, (RelativeLayout) v);
            }
        });

        rlShadow = findViewById(R.id.rl_shadow);
        rlShadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdjust(EditView.Adjust.Shadow, (RelativeLayout) v);
            }
        });

        // Collects the rows so unselectAll can reset every one before select enlarges the tapped
        // row.
        rlList.add(rlBrightness);
        rlList.add(rlContrast);
        rlList.add(rlSaturation);
        rlList.add(rlClarity);
        rlList.add(rlShadow);
    }

    /**
     * rl should be one of the five rows, since unselectAll only resets rows held in rlList.
     */
    public void setAdjust (EditView.Adjust adjust, RelativeLayout rl) {
        mAdjust = adjust;

        select(rl);

        // Switching rows moves the bar without notifying the listener; e.g. choosing Clarity first
        // puts the bar at 100.
        if (adjust == EditView.Adjust.Brightness)
            mSeekBar.setProgress(brightness);
        else if (adjust == EditView.Adjust.Contrast)
            mSeekBar.setProgress(contrast);
        else if (adjust == EditView.Adjust.Saturation)
            mSeekBar.setProgress(saturation);
        else if (adjust == EditView.Adjust.Clarity)
            mSeekBar.setProgress(clarity);
        else if (adjust == EditView.Adjust.Shadow)
            mSeekBar.setProgress(shadow);

        if (mSeekBar.getVisibility() == View.GONE)
            mSeekBar.setVisibility(View.VISIBLE);
    }

    private void unselectAll() {
        for (RelativeLayout rl : rlList) {
            rl.setScaleX(1f);
            rl.setScaleY(1f);
        }
    }

    /**
     * Keeps a single row enlarged: all rows return to scale 1 before the chosen row gets 1.1.
     */
    private void select(RelativeLayout rl) {
        unselectAll();

        rl.setScaleY(1.1f);
        rl.setScaleX(1.1f);

    }

}
