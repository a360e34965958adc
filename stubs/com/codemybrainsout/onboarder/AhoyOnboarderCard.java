// Replacement for AhoyOnboarder (not served): one onboarding page, built from resource ids.
package com.codemybrainsout.onboarder;

/**
 * Holds one page's resource ids; a colour or text size left at zero keeps the platform default.
 */
public class AhoyOnboarderCard {
    int titleResourceId;
    int descriptionResourceId;
    Integer imageResourceId;
    int backgroundColor;
    int titleColor;
    int descriptionColor;
    float titleTextSize;
    float descriptionTextSize;

    /** A null image leaves the page without an icon. */
    public AhoyOnboarderCard(int title, int description, Integer imageResourceId) {
        this.titleResourceId = title;
        this.descriptionResourceId = description;
        this.imageResourceId = imageResourceId;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setDescriptionTextSize(float descriptionTextSize) {
        this.descriptionTextSize = descriptionTextSize;
    }
}
