/*
 * Robolectric tests that open MainActivity on a generated photo through ACTION_VIEW and check the
 * flow around its background AI pass: the processing and subscription fragments, the three saved
 * effect files, a billing flow for each plan and a purchase, saving through ShareActivity and its
 * Instagram send, and a save that fails. Every test first waits for the pass to end, either for
 * isBackgroundEffectsApplied or for the paywall to show, before touching the screen. MediaScanner
 * is installed as a shadow for the whole class.
 */
package ellezo.com.phocus.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import ellezo.com.phocus.Photos;
import ellezo.com.phocus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ellezo.com.phocus.MediaScanner.class)
public class OlderEditorTest {

    /**
     * Null when no fragment was added under that tag, which the callers would hit as a
     * NullPointerException.
     */
    static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static MainActivity open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Photos.make(160, 120, true));
        // Idling the main looper runs the tasks posted during launch before any fragment is
        // inspected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theAiPassShowsProcessingThenSavesThreeEffectsAndShowsThePaywall() throws Exception {
        final MainActivity main = open();
        // Right after launch the processing view shows and the paywall is hidden.
        assertFalse(fragment(main, "PROCESS").isHidden());
        assertTrue(fragment(main, MainActivity.SUBSCRIPTION_FRAGMENT_TAG).isHidden());
        // The paywall appearing marks the end of the AI pass.
        Photos.waitFor(() -> !fragment(main, MainActivity.SUBSCRIPTION_FRAGMENT_TAG).isHidden());
        assertTrue(main.isBackgroundEffectsApplied);
        assertTrue(fragment(main, "PROCESS").isHidden());
        // One saved file per effect, and each must be non-empty.
        assertEquals(3, main.imageList.size());
        for (Uri saved : main.imageList) {
            assertTrue(new File(saved.getPath()).length() > 0);
        }
    }

    @Test
    public void aPlanTapStartsTheBillingFlowAndStaysUnpaidUntilAPurchaseArrives() throws Exception {
        final MainActivity main = open();
        Photos.waitFor(() -> main.isBackgroundEffectsApplied);
        // A plan tap followed by continue launches a flow for that plan's SKU; the last entry of
        // launchedFlows is the newest.
        main.findViewById(R.id.subscriptionMonthly).performClick();
        main.findViewById(R.id.continueButton).performClick();
        BillingClient billing = main.mBillingClient;
        assertEquals("phocus_ai_subscription", billing.launchedFlows.get(billing.launchedFlows.size() - 1).getSku());
        main.findViewById(R.id.subscriptionYearly).performClick();
        main.findViewById(R.id.continueButton).performClick();
        assertEquals("phocus_ai_subscription_yearly", billing.launchedFlows.get(billing.launchedFlows.size() - 1).getSku());
        // Launching a flow alone does not subscribe.
        assertFalse(main.isSubscribed);

        // Delivers a yearly purchase through the billing callback, then idles the looper so the
        // resulting UI updates run.
        main.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"phocus_ai_subscription_yearly\",\"purchaseTime\":1}", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isSubscribed);
        assertTrue(fragment(main, MainActivity.SUBSCRIPTION_FRAGMENT_TAG).isHidden());
        assertEquals(main.getString(R.string.plan_pro), ((android.widget.TextView) main.findViewById(R.id.tv_plan)).getText().toString());
    }

    @Test
    public void saveWritesThePhotoAndTheShareScreenSendsIt() throws Exception {
        final MainActivity main = open();
        Photos.waitFor(() -> main.isBackgroundEffectsApplied);
        main.findViewById(R.id.cancelButton).performClick();
        main.findViewById(R.id.saveButton).performClick();
        // The save completes later, so the test waits until an activity start is recorded.
        Photos.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen's data Uri points at the written file.
        assertTrue(new File(share.getData().getPath()).length() > 0);

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        screen.findViewById(R.id.instagramButton).performClick();
        // The send intent arrives wrapped, as the EXTRA_INTENT extra of the started intent.
        Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(share.getData(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        screen.findViewById(R.id.cancelButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedSaveShowsTheErrorAndOpensNoShareScreen() throws Exception {
        final MainActivity main = open();
        Photos.waitFor(() -> main.isBackgroundEffectsApplied);
        // A plain file named Phocus in the public Pictures folder keeps a directory of that name
        // from being created.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        assertTrue(new File(pictures, "Phocus").createNewFile());   // the photo folder cannot be made
        main.findViewById(R.id.cancelButton).performClick();
        main.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed save starts no activity and shows exactly this toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }
}
