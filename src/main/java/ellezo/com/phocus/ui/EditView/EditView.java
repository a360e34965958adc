/*
 * Switches between a filter panel and an adjustment panel and passes their events on to one
 * EditListener. init inflates the layout, wires the two tab rows to setOption and registers this
 * view as listener on both child views. Their selections arrive through onFilterSelected and
 * onAdjustChanged and are forwarded unchanged. setImageFile hands the image to the filter panel,
 * which builds the thumbnails.
 */
package ellezo.com.phocus.ui.EditView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zomato.photofilters.imageprocessors.Filter;

import ellezo.com.phocus.R;

public class EditView extends RelativeLayout implements FilterView.FilterListener, AdjustView.AdjustListener {

    RelativeLayout rlAdjust, rlFilter;
    TextView tvAdjust, tvFilter;
    ImageView ivAdjust, ivFilter;

    Option mOption;

    /**
     * Chooses the visible panel in setOption; any value other than ADJUST shows the filter panel.
     */
    public enum Option {
        ADJUST, FILTER
    }

    /**
     * Also used by AdjustView to tag which value a SeekBar change belongs to.
     */
    public enum Adjust {
        Brightness, Contrast, Saturation, Clarity, Shadow
    }

    FilterView mFilterView;
    AdjustView mAdjustView;

    Filter mFilter;
    Adjust mAdjust;

    Uri mImageFile;
    /**
     * May be null; both forwarding methods then drop the event.
     */
    EditListener mEditListener;

    public void setEditListener(EditListener mEditListener) {
        this.mEditListener = mEditListener;
    }

    public interface EditListener {
        void onFilterChanged(ThumbnailImage filterImage);
        void onAdjustChanged(Adjust adjust, Integer progress);
    }

    @Override
    public void onPreFilterApply() {

    }

    @Override
    public void onPostFilterAppy() {

    }

    /**
     * Reached when a thumbnail in FilterView is tapped; the chosen thumbnail passes straight
     * through.
     */
    @Override
    public void onFilterSelected(ThumbnailImage filterImage) {
        if (mEditListener != null) {
            mEditListener.onFilterChanged(filterImage);
        }
    }

    /**
     * Relays AdjustView's adjustment and progress pair as it arrives.
     */
    @Override
    public void onAdjustChanged(Adjust adjust, Integer progress) {
        if (mEditListener != null) {
            mEditListener.onAdjustChanged(adjust, progress);
        }
    }

    public EditView(Context context) {
        super(context);
        init();
    }

    public EditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.edit_view, this);

        rlAdjust = findViewById(R.id.rl_adjust);
        rlAdjust.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOption(Option.ADJUST);
            }
        });

        rlFilter = findViewById(R.id.rl_filter);
        rlFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOption(Option.FILTER);
            }
        });

        tvAdjust = findViewById(R.id.tv_adjust);
        tvFilter = findViewById(R.id.tv_filter);

        ivAdjust = findViewById(R.id.iv_adjust);
        ivFilter = findViewById(R.id.iv_filter);

        // Both child views must exist in the layout with these ids; registering this view on them
        // is what links their callbacks to mEditListener.
        mFilterView = (FilterView) findViewById(R.id.filter_view);
        mFilterView.setFilterListener(this);

        mAdjustView = findViewById(R.id.adjust_view);
        mAdjustView.setAdjustListener(this);
    }

    /**
     * After each call, one panel is visible and its tab is drawn at 1.1 scale while the other tab
     * returns to 1.
     */
    public void setOption(Option option) {
        mOption = option;

        // A null option takes the else branch and shows filters.
        if (mOption == Option.ADJUST) {
            mFilterView.setVisibility(GONE);
            mAdjustView.setVisibility(VISIBLE);
            rlAdjust.setScaleX(1.1f);
            rlAdjust.setScaleY(1.1f);
            rlFilter.setScaleX(1f);
            rlFilter.setScaleY(1f);
        } else {
            mFilterView.setVisibility(VISIBLE);
            mAdjustView.setVisibility(GONE);
            rlAdjust.setScaleX(1f);
            rlAdjust.setScaleY(1f);
            rlFilter.setScaleX(1.1f);
            rlFilter.setScaleY(1.1f);
        }
    }

    /**
     * Each call starts thumbnail generation again in FilterView, even for the same Uri.
     */
    public void setImageFile(Uri imageFile) {
        mImageFile = imageFile;
        if (mFilterView != null)
            mFilterView.setImageFile(mImageFile);
    }
}
