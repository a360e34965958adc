package app.photo.editor.account;

import android.content.Context;

/**
 * Ads for free users. The ad network is a stand-in here, so there is nothing to preload.
 */
public class AdsManager {
    static Context context;

    public static void initialize(Context context) {
        // The application context is kept so that this static field never holds an activity.
        AdsManager.context = context.getApplicationContext();
    }

    public static void preload() {
        System.out.println("ads: nothing to preload");
    }
}
