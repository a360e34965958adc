package ellezo.com.phocus.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ellezo.com.phocus.R;

/**
 * Home screen: starts the screens that nothing else starts.
 */
public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
    }
}
