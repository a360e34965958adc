// Replacement for AhoyOnboarder (not served): a pager of cards over a background image, with page
// indicators, back/next navigation and a finish button on the last page. Colours are resource ids.
package com.codemybrainsout.onboarder;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its whole screen in code: a ViewPager of plain page views rather than the library's card
 * fragments, square indicator dots where the library draws circles, and text buttons. showPage
 * reads the indicator colours only when a page is shown, so set them before setOnboardPages.
 */
public abstract class AhoyOnboarderActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    ImageView backgroundImage;
    ViewPager pager;
    LinearLayout indicators;
    Button back, next, finish;
    List<AhoyOnboarderCard> pages = new ArrayList<>();
    int activeColor = android.R.color.white, inactiveColor = android.R.color.darker_gray;
    boolean navigation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        backgroundImage = new ImageView(this);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(backgroundImage, new FrameLayout.LayoutParams(-1, -1));
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.addOnPageChangeListener(this);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        back = new Button(this);
        back.setText("Back");
        indicators = new LinearLayout(this);
        indicators.setGravity(Gravity.CENTER);
        next = new Button(this);
        next.setText("Next");
        finish = new Button(this);
        finish.setText("Finish");
        finish.setVisibility(View.GONE);
        bar.addView(back);
        bar.addView(indicators, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(next);
        bar.addView(finish);
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishButtonPressed();
            }
        });
        setContentView(root);
    }

    public abstract void onFinishButtonPressed();

    public void setOnboardPages(List<AhoyOnboarderCard> pages) {
        this.pages = pages;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AhoyOnboarderActivity.this.pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pageView(AhoyOnboarderActivity.this.pages.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicators.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
            params.setMargins(6, 0, 6, 0);
            indicators.addView(dot, params);
        }
        showPage(0);
    }

    View pageView(AhoyOnboarderCard card) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        if (card.backgroundColor != 0) {
            page.setBackgroundColor(ContextCompat.getColor(this, card.backgroundColor));
        }
        if (card.imageResourceId != null) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(card.imageResourceId);
            page.addView(icon);
        }
        page.addView(text(card.titleResourceId, card.titleColor, card.titleTextSize));
        page.addView(text(card.descriptionResourceId, card.descriptionColor, card.descriptionTextSize));
        return page;
    }

    TextView text(int textId, int colorId, float size) {
        TextView text = new TextView(this);
        text.setText(textId);
        text.setGravity(Gravity.CENTER);
        if (colorId != 0) {
            text.setTextColor(ContextCompat.getColor(this, colorId));
        }
        if (size > 0) {
            text.setTextSize(size);
        }
        return text;
    }

    void showPage(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setBackgroundColor(ContextCompat.getColor(this, i == position ? activeColor : inactiveColor));
        }
        boolean last = position == pages.size() - 1;
        back.setVisibility(navigation && position > 0 ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(navigation && !last ? View.VISIBLE : View.GONE);
        finish.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void setImageBackground(int drawableId) {
        backgroundImage.setImageResource(drawableId);
    }

    public void setFinishButtonTitle(CharSequence title) {
        finish.setText(title);
    }

    public void showNavigationControls(boolean show) {
        navigation = show;
        if (!pages.isEmpty()) {
            showPage(pager.getCurrentItem());
        }
    }

    public void setActiveIndicatorColor(int color) {
        activeColor = color;
    }

    public void setInactiveIndicatorColor(int color) {
        inactiveColor = color;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
