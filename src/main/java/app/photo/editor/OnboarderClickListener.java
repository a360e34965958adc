package app.photo.editor;

import android.content.Intent;
import android.view.View;

import app.photo.editor.account.SubscriptionManager;
import ellezo.com.phocus.LibraryActivity;
import ellezo.com.phocus.OnboarderActivity;

/**
 * A page's button moves to the next page; on the last page it ends the onboarding for good
 * ("isFirst" false in "Preferences") and opens the library.
 */
public class OnboarderClickListener implements View.OnClickListener {
    final OnboarderActivity activity;

    public OnboarderClickListener(OnboarderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View button) {
        // The tag is the page index that OnboarderSliderAdapter sets on each button; a button
        // without a tag throws here.
        int page = (Integer) button.getTag();
        if (page < activity.sliderView.getSliderPager().getAdapter().getCount() - 1) {
            activity.sliderView.setCurrentPagePosition(page + 1);
        } else {
            // commit() writes synchronously, so the flag is stored before the library opens; the
            // static copy below is kept in step with it.
            activity.getSharedPreferences("Preferences", 0).edit().putBoolean("isFirst", false).commit();
            SubscriptionManager.isFirst = false;
            activity.startActivity(new Intent(activity, LibraryActivity.class));
            // Finishing means the back button cannot return to the onboarding.
            activity.finish();
        }
    }
}
