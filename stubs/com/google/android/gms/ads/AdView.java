// Plain stand-in for AdMob (not served): a banner that loads no ad and stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Loads nothing here; AdMob would fetch and show a banner.
        System.out.println("ads: no ad to load");
    }
}
