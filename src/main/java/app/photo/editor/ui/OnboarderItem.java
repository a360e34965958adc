package app.photo.editor.ui;

import android.graphics.Bitmap;

/**
 * One onboarding page: its texts, the button's label, the label of the effect shown, and the
 * photo before and after the effect (either may be null).
 */
public class OnboarderItem {
    public final String title;
    public final String subtitle;
    public final String buttonText;
    public final String effectText;
    public final Bitmap originalBitmap;
    public final Bitmap processedBitmap;

    /**
     * The fields are final and set only here. The adapter shows processedBitmap when there is one,
     * else originalBitmap, and hides the label when effectText is null.
     */
    public OnboarderItem(String title, String subtitle, String buttonText, String effectText, Bitmap originalBitmap, Bitmap processedBitmap) {
        this.title = title;
        this.subtitle = subtitle;
        this.buttonText = buttonText;
        this.effectText = effectText;
        this.originalBitmap = originalBitmap;
        this.processedBitmap = processedBitmap;
    }
}
