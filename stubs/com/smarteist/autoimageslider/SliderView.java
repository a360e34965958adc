// Replacement for the smarteist image slider (not served): a pager of pages from a slider adapter
// that reports the current page and, when auto cycling, moves on by itself.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {
    static final long CYCLE_MILLIS = 2000;

    public interface OnSliderPageListener {
        default void onSliderPageChanged(int position) {
        }
    }

    final SliderPager sliderPager;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean autoCycle = true;
    boolean infinite = true;
    OnSliderPageListener pageListener;

    final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (autoCycle && sliderPager.getAdapter() != null && sliderPager.getAdapter().getCount() > 0) {
                int next = sliderPager.getCurrentItem() + 1;
                sliderPager.setCurrentItem(next < sliderPager.getAdapter().getCount() ? next : (infinite ? 0 : next - 1));
                handler.postDelayed(this, CYCLE_MILLIS);
            }
        }
    };

    /**
     * Here attrs goes only to FrameLayout, so slider attributes set in XML (auto cycle, scroll
     * time, indicator) have no effect, and no page indicator is added; the library's SliderView
     * reads those attributes and shows an indicator.
     */
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderPager = new SliderPager(context);
        sliderPager.setId(generateViewId());
        addView(sliderPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sliderPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onSliderPageChanged(position);
                }
            }
        });
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        handler.removeCallbacks(cycle);
        if (autoCycle) {
            handler.postDelayed(cycle, CYCLE_MILLIS);
        }
    }

    public void setInfiniteAdapterEnabled(boolean infinite) {
        this.infinite = infinite;
    }

    public void setCurrentPageListener(OnSliderPageListener listener) {
        this.pageListener = listener;
    }

    public SliderPager getSliderPager() {
        return sliderPager;
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        sliderPager.setAdapter(adapter);
    }

    public int getCurrentPagePosition() {
        return sliderPager.getCurrentItem();
    }

    public void setCurrentPagePosition(int position) {
        sliderPager.setCurrentItem(position);
    }
}
