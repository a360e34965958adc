/*
 * Routes the app at launch. It refreshes SubscriptionManager, initializes ads and logs an "open"
 * event carrying the current time as text. It then reads "isFirst" from the "Preferences" shared
 * preferences and starts OnboarderActivity when it is true, LibraryActivity otherwise. The splash
 * activity itself is not finished here.
 */
package ellezo.com.phocus;

import android.content.Intent;
import android.os.Bundle;

import app.photo.editor.account.AdsManager;
import app.photo.editor.account.SubscriptionManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SubscriptionManager.refresh(this);
        AdsManager.initialize(this);
        //        Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("open_time", Calendar.getInstance().getTime().toString());
        firebaseAnalytics.logEvent("open", bundle);

        // Preferences are opened lazily through SubscriptionManager.context in private mode (0),
        // and only after refresh(this) has run.
        if (SubscriptionManager.preferences == null) {
            SubscriptionManager.preferences = SubscriptionManager.context.getSharedPreferences("Preferences", 0);
        }
        // A missing key counts as a first run; this class never writes the flag back.
        Boolean isFirst = SubscriptionManager.preferences.getBoolean("isFirst", true);
        SubscriptionManager.isFirst = isFirst;
        System.out.println("isFirst Splash = " + isFirst);

        if (isFirst) {
            startActivity(new Intent(this, OnboarderActivity.class));
        } else {
            startActivity(new Intent(this, LibraryActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
