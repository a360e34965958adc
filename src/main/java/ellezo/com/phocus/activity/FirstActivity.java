/*
 * Home screen with three buttons: camera and settings open their screens directly, while pick asks
 * the system for an image and, when one comes back, forwards its Uri to CropActivity under the
 * "imageUri" extra.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ellezo.com.phocus.R;

/**
 * Home screen: starts the screens that nothing else starts.
 */
public class FirstActivity extends AppCompatActivity {

    /**
     * Request code that ties the result in onActivityResult to the pick started below.
     */
    static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        findViewById(R.id.home_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstActivity.this, CameraActivity.class));
            }
        });

        findViewById(R.id.home_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                // Any image MIME type is accepted.
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PHOTO);
            }
        });

        findViewById(R.id.home_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstActivity.this, SettingsActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a data Uri are ignored, so the
        // crop screen never opens without a photo.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, CropActivity.class);
            // CropActivity reads this same key, so the two names must match.
            intent.putExtra("imageUri", data.getData());
            startActivity(intent);
        }
    }
}
