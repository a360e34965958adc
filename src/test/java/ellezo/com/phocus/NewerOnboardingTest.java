/*
 * Robolectric tests of the first-run flow. The splash screen logs an open event and routes to the
 * onboarding slides on a fresh install, or to the library once the stored isFirst flag is false.
 * The onboarding screen shows five pages whose button steps forward and, on the last page, opens
 * the library, finishes and stores isFirst as false. SubscriptionManager.preferences is cleared
 * before each test and between the two splash launches, so each launch reads the stored
 * preferences anew.
 */
package ellezo.com.phocus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.photo.editor.account.SubscriptionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewerOnboardingTest {

    @Before
    public void freshProcess() {
        SubscriptionManager.preferences = null;
    }

    @Test
    public void splashLogsItsOpenAndRoutesByTheFirstRunFlag() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The analytics instance keeps a list of logged event names, which must include the
        // splash's open event.
        assertTrue(FirebaseAnalytics.getInstance(splash).events.contains("open"));
        assertEquals(OnboarderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SubscriptionManager.preferences = null;
        // commit writes synchronously, so the flag is stored before the second splash is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LibraryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A frame is drawn first so the slider's pages have sizes; the button is then chosen by being
     * on screen, since the same id can occur on more than one page.
     */
    static android.view.View page(OnboarderActivity onboarder) {
        Start.frame(onboarder.getWindow().getDecorView());
        return Start.onScreen(onboarder.getWindow().getDecorView(), R.id.bttn_onboarder);
    }

    @Test
    public void fivePagesFromTheAssetsWhoseButtonsMoveOnAndFinish() {
        OnboarderActivity onboarder = Robolectric.buildActivity(OnboarderActivity.class).setup().visible().get();
        assertEquals(5, onboarder.sliderView.getSliderPager().getAdapter().getCount());
        Start.frame(onboarder.getWindow().getDecorView());
        Bitmap first = ((BitmapDrawable) ((ImageView) Start.onScreen(onboarder.getWindow().getDecorView(), R.id.iv_onboarder)).getDrawable()).getBitmap();
        // Pixel (45, 60) of the first page's image must have this colour, showing that page 0
        // displays its own asset.
        assertEquals(Color.parseColor("#5C6BC0"), first.getPixel(45, 60));

        // Four clicks move from page 0 to page 4, and the position is checked after each click
        // once the looper has run.
        for (int i = 1; i < 5; i++) {
            page(onboarder).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, onboarder.sliderView.getCurrentPagePosition());
        }
        Start.frame(onboarder.getWindow().getDecorView());
        Bitmap last = ((BitmapDrawable) ((ImageView) Start.onScreen(onboarder.getWindow().getDecorView(), R.id.iv_onboarder)).getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#EC407A"), last.getPixel(45, 60));
        assertEquals(onboarder.getString(R.string.onboarder_continue), ((TextView) page(onboarder)).getText().toString());

        page(onboarder).performClick();
        Intent library = shadowOf(onboarder).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        assertTrue(onboarder.isFinishing());
        // With a default of true, reading false here can only come from a stored value.
        assertFalse(onboarder.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("isFirst", true));
    }
}
