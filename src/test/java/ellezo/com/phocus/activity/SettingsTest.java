/*
 * Robolectric tests for the settings screen and the about, what's new and tools screens it leads
 * to. `click` presses a view, drains the main looper and returns the next started intent, or null
 * if nothing was started. `settingsFromHome` reaches SettingsActivity through the home screen's
 * settings button and builds it from that intent. Tests check where each row and image leads:
 * screens by class name, mail drafts and store or web pages by data string, sharing by type and
 * text, and the in-app review by a PlayCore log message.
 */
package ellezo.com.phocus.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ellezo.com.phocus.R;
import ellezo.com.phocus.ToolView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static SettingsActivity settingsFromHome() {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent intent = click(home, R.id.home_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsActivity settings = settingsFromHome();
        // Each row starts its own screen, and the intents are compared by class name.
        assertEquals(AboutActivity.class.getName(), click(settings, R.id.tr_about_app).getComponent().getClassName());
        assertEquals(WhatsNewActivity.class.getName(), click(settings, R.id.tr_whats_new).getComponent().getClassName());
        assertEquals(ToolsActivity.class.getName(), click(settings, R.id.tr_tools).getComponent().getClassName());
    }

    @Test
    public void suggestAndReportDraftAMailWithTheirSubject() {
        SettingsActivity settings = settingsFromHome();
        Intent suggest = click(settings, R.id.tr_suggest);
        // Both rows open a mailto draft with ACTION_VIEW, and the subject in the data string is
        // percent-encoded, so a space becomes %20.
        assertEquals(Intent.ACTION_VIEW, suggest.getAction());
        assertEquals("mailto:support@mail.example?&subject=Suggest%20-%20Android", suggest.getDataString());
        assertEquals("mailto:support@mail.example?&subject=Report%20Bug%20-%20Android", click(settings, R.id.tr_report).getDataString());
    }

    @Test
    public void rateAsksThePlayStoreForTheReviewFlow() {
        SettingsActivity settings = settingsFromHome();
        click(settings, R.id.tr_rate);
        boolean asked = false;
        // The review request is detected only through log items tagged PlayCore. `|=` makes any
        // single matching message enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            asked |= item.msg.contains("requestInAppReview (ellezo.com.phocus)");
        }
        assertTrue(asked);
        // This host has no Play Store, so no review is shown.
        assertNull(settings.reviewInfo);
    }

    @Test
    public void shareSendsTheStoreLinkAsText() {
        // The share intent is plain text that must contain this app's store id.
        Intent share = click(settingsFromHome(), R.id.tr_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).contains("id=ellezo.com.phocus"));
    }

    @Test
    public void appImagesOpenTheStoreOrItsPage() {
        SettingsActivity settings = settingsFromHome();
        // With activity checks off, the image yields a market: uri even though nothing resolves
        // it.
        assertEquals("market://details?id=com.ellezo.raven", click(settings, R.id.iv_raven).getDataString());

        // With checks on, starting an unresolvable intent fails. Only the web page is registered,
        // to a dummy browser, and the image must then open that web page rather than a market:
        // uri.
        shadowOf(settings.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ellezo.colorize"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), click(settings, R.id.iv_pholorize).getDataString());
    }

    @Test
    public void aboutLinksOpenTheirPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each link must start exactly the URL held in the matching field of the activity.
        assertEquals(about.facebook_url, click(about, R.id.iv_facebook).getDataString());
        assertEquals(about.instagram_url, click(about, R.id.iv_instagram).getDataString());
        assertEquals(about.twitter_url, click(about, R.id.iv_twitter).getDataString());
        assertEquals(about.website_url, click(about, R.id.tv_web_site).getDataString());
    }

    @Test
    public void whatsNewShowsItsLayout() {
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        // The `texts` helper from FirstRunTest scans every TextView in the window for the text
        // resource.
        assertEquals(true, FirstRunTest.texts(whatsNew.getWindow().getDecorView()).contains(whatsNew.getString(R.string.whats_new_text)));
    }

    @Test
    public void toolsShowOneViewPerEntryByIndex() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        LinearLayout list = tools.findViewById(R.id.ll_tools);
        String[] titles = tools.getResources().getStringArray(R.array.tool_titles);
        String[] descriptions = tools.getResources().getStringArray(R.array.tool_descriptions);
        // There must be one child per title. The fourth child (index 3) must take title,
        // description and drawable from index 3, and that drawable is expected to be
        // `color_splash`.
        assertEquals(titles.length, list.getChildCount());
        ToolView fourth = (ToolView) list.getChildAt(3);
        assertEquals(titles[3], fourth.getTitle());
        assertEquals(descriptions[3], fourth.getDescription());
        assertEquals(R.drawable.color_splash, (int) fourth.getDrawableId());
    }
}
