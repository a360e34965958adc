/*
 * Shows the static what's-new screen by inflating activity_whats_new and holds no logic or state
 * beyond that layout.
 */
package ellezo.com.phocus.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ellezo.com.phocus.R;

public class WhatsNewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
    }
}
