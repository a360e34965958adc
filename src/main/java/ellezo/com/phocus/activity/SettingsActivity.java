/*
 * Hosts the settings screen and turns each row and promo image of settings_activity into an
 * action. initialize looks up every view and attaches a click listener. Three rows open other
 * screens in this app, two open a mail composer with a fixed subject, one starts the in-app review
 * flow, one shares a text link, and three images open store listings for other packages. The store
 * and mail helpers build URIs and hand them to whichever app handles ACTION_VIEW, while askRatings
 * runs a two-step asynchronous request through the Play Core review manager and keeps its
 * ReviewInfo in a field.
 */
package ellezo.com.phocus.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ellezo.com.phocus.R;

public class SettingsActivity extends AppCompatActivity {
    TableRow trAboutApp, trWhatsNew, trTools, trSuggest, trReport, trRate, trShare;
    ImageView ivRaven, ivPholorize, ivWatermark;

    /**
     * Holds the result of the latest successful review request; only the callback in askRatings
     * writes it.
     */
    ReviewInfo reviewInfo;

    private static final String MAIL_SUBJECT_SUGGEST = "Suggest - Android";
    private static final String MAIL_SUBJECT_BUG = "Report Bug - Android";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initialize();
    }

    /**
     * Each lookup assumes the id exists in settings_activity. A missing view yields null and the
     * following setOnClickListener throws, so the layout and this code must change together.
     */
    private void initialize() {
        trAboutApp = (TableRow) findViewById(R.id.tr_about_app);
        trAboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        trWhatsNew = (TableRow) findViewById(R.id.tr_whats_new);
        trWhatsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, WhatsNewActivity.class);
                startActivity(intent);
            }
        });

        trTools = (TableRow) findViewById(R.id.tr_tools);
        trTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, ToolsActivity.class);
                startActivity(intent);
            }
        });

        trSuggest = (TableRow) findViewById(R.id.tr_suggest);
        // The suggestion and bug rows share one helper and differ only in the subject constant
        // they pass.
        trSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToMail(MAIL_SUBJECT_SUGGEST);
            }
        });

        trReport = (TableRow) findViewById(R.id.tr_report);
        trReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToMail(MAIL_SUBJECT_BUG);
            }
        });

        trRate = (TableRow) findViewById(R.id.tr_rate);
        trRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askRatings();
            }
        });

        trShare = (TableRow) findViewById(R.id.tr_share);
        trShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommend();
            }
        });

        // The three images below open store pages by package name through sendToPlayStore.
        ivRaven = (ImageView) findViewById(R.id.iv_raven);
        ivRaven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPlayStore("com.ellezo.raven");
            }
        });

        ivPholorize = (ImageView) findViewById(R.id.iv_pholorize);
        ivPholorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPlayStore("com.ellezo.colorize");
            }
        });

        ivWatermark = (ImageView) findViewById(R.id.iv_watermark);
        ivWatermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPlayStore("com.ellezo.raywatermark");
            }
        });
    }

    /**
     * Works in two asynchronous steps: requestReviewFlow fetches a ReviewInfo, and
     * launchReviewFlow runs with this activity only if that request succeeds. The outcome of
     * either step is only printed, so the user sees no message and the screen stays as it is.
     */
    void askRatings() {
        // The Play Store's review manager, which shows the review dialog.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    System.out.println("onComplete");
                    // We can get the ReviewInfo object
                    reviewInfo = task.getResult();
                    // The inner classes can capture manager because it is never reassigned after
                    // creation.
                    Task<Void> flow = manager.launchReviewFlow(SettingsActivity.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            System.out.println("flow onComplete");
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    System.out.println("task is not successful");
                }
            }
        });
    }

    /**
     * Sends plain text through ACTION_SEND with no explicit target, so the system decides which
     * app receives the text.
     */
    private void recommend() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=ellezo.com.phocus");
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    private void sendToMail(String subject) {
        // Uri.encode percent-encodes the subject so that its spaces survive parsing; for example,
        // Report Bug - Android becomes Report%20Bug%20-%20Android.
        String uriText = "mailto:" + "support@mail.example" +
                "?&subject=" + Uri.encode(subject);
        Uri uri = Uri.parse(uriText);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // NEW_TASK lets the mail app's activity start in a separate task instead of being stacked
        // on this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void sendToPlayStore(String package_address){
        // Tries the market: scheme first, which the store app handles. If no app can handle it,
        // startActivity throws ActivityNotFoundException and the same package id is opened as a
        // web listing instead. That fallback call has no catch of its own.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_address)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_address)));
        }
    }
}
