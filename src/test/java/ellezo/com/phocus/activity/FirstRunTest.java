/*
 * Robolectric tests for the first launch. The splash screen's target depends on the "isFirstTime"
 * flag in the "Preferences" shared preferences, and finishing onboarding writes that flag as false
 * and starts the home screen. `find` walks a view tree in pre-order and collects every view of a
 * type, the root included; `texts` collects the text of every TextView under a root. SettingsTest
 * reuses `texts`.
 */
package ellezo.com.phocus.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void freshInstallOpensOnboardingAndAStoredFalseOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing stored, the splash starts onboarding, so a missing key counts as a first
        // run.
        assertEquals(OnBoarderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // `commit` writes synchronously, so the splash built next already sees false.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstTime", false).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingShowsSevenCardsWithTheirBackgroundsAndFinishingOpensHomeForGood() {
        OnBoarderActivity activity = Robolectric.buildActivity(OnBoarderActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class).get(0);
        assertEquals(7, pager.getAdapter().getCount());
        assertTrue(texts(root).contains(activity.getString(ellezo.com.phocus.R.string.phocus_card1_title)));

        // The first ImageView in tree order is taken as the card background.
        ImageView background = find(root, ImageView.class).get(0);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // On page 3 (the fourth card), the background pixel at (5, 5) must equal exactly
        // 0xff6d4c41.
        assertEquals(0xff6d4c41, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));

        // Nothing is started before the last card is reached.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        pager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root).contains(activity.getString(ellezo.com.phocus.R.string.phocus_card7_title)));
        // Buttons are TextViews too. `isShown` skips copies on pages that are not visible, so only
        // the visible "Get Started" is pressed.
        for (TextView button : find(root, TextView.class)) {
            if (button.getText().toString().equals("Get Started") && button.isShown()) {
                button.performClick();
            }
        }
        assertEquals(FirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default passed is true, so reading false proves the flag was written.
        assertFalse(activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("isFirstTime", true));
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Children are visited in index order after their parent, so the results follow drawing
        // order from the root down.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
