/*
 * Shows the about screen and wires four views so that tapping each one opens its own fixed URL in
 * whatever app handles web links.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ellezo.com.phocus.R;

public class AboutActivity extends AppCompatActivity {

    ImageView ivFacebook, ivInstagram, ivTwitter;
    TextView tvWebSite;

    /**
     * These are the fixed link targets; each click listener reads one of them when tapped, so
     * changing a value here changes where that view leads.
     */
    String website_url = "https://studio.example/";
    String twitter_url = "https://twitter.com/example_app";
    String instagram_url = "https://www.instagram.com/example_app/?hl=tr";
    String facebook_url = "https://www.facebook.com/ExampleApp-000000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initialize();
    }

    /**
     * Must run after setContentView, because each findViewById looks up a view in that layout;
     * each listener only forwards its fixed URL to sendToWebsite.
     */
    private void initialize() {
        ivFacebook = findViewById(R.id.iv_facebook);
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToWebsite(facebook_url);
            }
        });

        ivInstagram = findViewById(R.id.iv_instagram);
        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToWebsite(instagram_url);
            }
        });

        ivTwitter = findViewById(R.id.iv_twitter);
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToWebsite(twitter_url);
            }
        });

        tvWebSite = findViewById(R.id.tv_web_site);
        tvWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToWebsite(website_url);
            }
        });
    }

    /**
     * Builds an implicit ACTION_VIEW intent from the parsed URL and lets the system pick the
     * handling app; startActivity throws ActivityNotFoundException if no installed app can view
     * it.
     */
    private void sendToWebsite(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
