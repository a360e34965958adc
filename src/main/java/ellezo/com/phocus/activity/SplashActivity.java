/*
 * Chooses the first screen at launch by reading the first-time flag from the shared preferences
 * file, then starts OnBoarderActivity when the flag is true or absent and FirstActivity otherwise.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    public static final String isFirstTime = "isFirstTime";
    public static final String Preferences = "Preferences";

    SharedPreferences sharedPreferences;
    Boolean isFirst = true;

    private int currentApiVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check whether it is first time or not
        this.isFirst = this.checkFirstTime();

        if(this.isFirst){
            this.sendToOnboarder();
        }
        else{
            this.sendToMain();
        }
    }

    private void sendToMain(){
        startActivity(new Intent(this, FirstActivity.class));
    }

    private void sendToOnboarder(){
        startActivity(new Intent(this, OnBoarderActivity.class));
    }

    private Boolean checkFirstTime(){
        this.sharedPreferences = getSharedPreferences(Preferences, 0);
        // The field's current value, true on a fresh instance, serves as the default, so an
        // install that never finished onboarding reads true.
        this.isFirst = this.sharedPreferences.getBoolean(this.isFirstTime, this.isFirst);
        return this.isFirst;
    }
}
