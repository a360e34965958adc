package ellezo.com.phocus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ellezo.com.phocus.Fragments.PrepareFragment;
import ellezo.com.phocus.R;

/**
 * Crops and turns the photo in "imageUri", then hands the cropped photo to the board; cancel
 * closes the screen.
 */
public class CropActivity extends AppCompatActivity implements PrepareFragment.ButtonListener {

    PrepareFragment prepareFragment;
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // FirstActivity puts the picked photo under this same key. The value is null when the
        // starter set no such extra.
        imageUri = getIntent().getParcelableExtra("imageUri");
        prepareFragment = new PrepareFragment();
        prepareFragment.setButtonListener(this);
        // commitNow attaches the fragment at once, so it exists when onPostCreate hands it the
        // photo.
        getSupportFragmentManager().beginTransaction().add(R.id.crop_container, prepareFragment).commitNow();
    }

    /**
     * The fragment's views, the crop view among them, are made when the activity starts.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        prepareFragment.setPhotoUri(imageUri);
    }

    @Override
    public void onOkClicked(Uri uri) {
        Intent intent = new Intent(this, BoardActivity.class);
        // The cropped photo travels on under the same "imageUri" key this screen reads.
        intent.putExtra("imageUri", uri);
        // This screen is not finished, so going back from the board returns to cropping.
        startActivity(intent);
    }

    @Override
    public void onCancelClicked() {
        finish();
    }
}
