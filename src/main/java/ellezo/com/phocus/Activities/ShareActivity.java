/*
 * Displays the photo whose Uri arrives as the intent's data and adds a ShareFragment below it. The
 * fragment reports its share buttons and its cancel button back to this activity. The share
 * callbacks only log which target was picked, and cancel finishes the activity.
 */
package ellezo.com.phocus.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ellezo.com.phocus.R;

/**
 * Shows the saved photo (the intent data) above the share sheet; cancel closes the screen.
 */
public class ShareActivity extends AppCompatActivity implements ShareFragment.ButtonListeners, ShareFragment.cancelListener {

    ShareFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Uri photoUri = getIntent().getData();
        ((ImageView) findViewById(R.id.image_view)).setImageURI(photoUri);

        shareFragment = new ShareFragment();
        // The fragment receives the same Uri as the image view before it is attached.
        shareFragment.setURI(photoUri);
        shareFragment.setButtonListeners(this);
        shareFragment.setCancelListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.share_container, shareFragment).commit();
    }

    @Override
    public void onInstagramClicked() {
        System.out.println("shared to Instagram");
    }

    @Override
    public void onWhatsAppClicked() {
        System.out.println("shared to WhatsApp");
    }

    @Override
    public void onOthersClicked() {
        System.out.println("shared to another app");
    }

    @Override
    public void onCancelClicked() {
        finish();
    }
}
