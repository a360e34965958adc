/*
 * Runs the first-launch walkthrough as a seven-page onboarding flow built on the onboarder
 * library, shown full screen with the system bars hidden. onCreate applies immersive window flags
 * and then calls setupPages, which builds the cards and sets the starting background. As the user
 * pages, onPageSelected swaps the background image to match each position. Pressing finish writes
 * false under the first-time key and opens FirstActivity, which is what makes SplashActivity skip
 * this screen on later launches.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;

import java.util.ArrayList;
import java.util.List;

import ellezo.com.phocus.R;

public class OnBoarderActivity extends AhoyOnboarderActivity {

    /**
     * This key and the file name below must match the copies declared in SplashActivity, which
     * reads the flag this class writes; if one side is renamed, the flag is never found and
     * onboarding appears on every launch.
     */
    public static final String isFirstTime = "isFirstTime";
    public static final String Preferences = "Preferences";

    private int currentApiVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // IMMERSIVE_STICKY exists only from KitKat (API 19), so older devices skip both the flags
        // and the listener and keep the standard system bars.
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(flags);

            final View decorView = getWindow().getDecorView();
            // Revealing the bars clears these flags, so this listener puts the full set back
            // whenever it sees the fullscreen bit missing.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Example: if visibility arrives as LAYOUT_STABLE alone, the AND with
                    // FULLSCREEN gives 0 and all six flags are applied again; while the fullscreen
                    // bit is still set, nothing is done.
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                        decorView.setSystemUiVisibility(flags);
                    }
                }
            });
        }

        setupPages();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Positions follow the order in which setupPages adds the cards, 0 through 6; any other
        // position leaves the current background unchanged. Positions 0 and 2 share the same
        // image.
        switch (position) {
            case 0:
                this.setImageBackground(R.drawable.portrait_mode);
                break;

            case 1:
                this.setImageBackground(R.drawable.portrait_camera);
                break;

            case 2:
                this.setImageBackground(R.drawable.portrait_mode);
                break;

            case 3:
                this.setImageBackground(R.drawable.stage_lighting);
                break;

            case 4:
                this.setImageBackground(R.drawable.stage_lighting_mono);
                break;


            case 5:
                this.setImageBackground(R.drawable.detail);
                break;

            case 6:
                this.setImageBackground(R.drawable.stylize);
                break;
        }
    }

    @Override
    public void onFinishButtonPressed(){
        sendToMain();
    }

    private void setupPages(){
        AhoyOnboarderCard ahoyOnboarderCard1 = new AhoyOnboarderCard(R.string.phocus_card1_title, R.string.phocus_card1_subtitle, R.drawable.phocus_icon);
        // Only the first card gets an icon; the other six pass null for it.
        AhoyOnboarderCard ahoyOnboarderCard2 = new AhoyOnboarderCard(R.string.phocus_card2_title, R.string.phocus_card2_subtitle, null);
        AhoyOnboarderCard ahoyOnboarderCard3 = new AhoyOnboarderCard(R.string.phocus_card3_title, R.string.phocus_card3_subtitle, null);
        AhoyOnboarderCard ahoyOnboarderCard4 = new AhoyOnboarderCard(R.string.phocus_card4_title, R.string.phocus_card4_subtitle, null);
        AhoyOnboarderCard ahoyOnboarderCard5 = new AhoyOnboarderCard(R.string.phocus_card5_title, R.string.phocus_card5_subtitle, null);
        AhoyOnboarderCard ahoyOnboarderCard6 = new AhoyOnboarderCard(R.string.phocus_card6_title, R.string.phocus_card6_subtitle, null);
        AhoyOnboarderCard ahoyOnboarderCard7 = new AhoyOnboarderCard(R.string.phocus_card7_title, R.string.phocus_card7_subtitle, null);

        ahoyOnboarderCard1.setBackgroundColor(R.color.black_transparent_image);
        ahoyOnboarderCard2.setBackgroundColor(R.color.black_transparent_image);
        ahoyOnboarderCard3.setBackgroundColor(R.color.black_transparent_image);
        ahoyOnboarderCard4.setBackgroundColor(R.color.black_transparent_image);
        ahoyOnboarderCard5.setBackgroundColor(R.color.black_transparent_image);
        ahoyOnboarderCard6.setBackgroundColor(R.color.black_transparent_image);
        ahoyOnboarderCard7.setBackgroundColor(R.color.black_transparent_image);

        List<AhoyOnboarderCard> pages = new ArrayList<>();
        pages.add(ahoyOnboarderCard1);
        pages.add(ahoyOnboarderCard2);
        pages.add(ahoyOnboarderCard3);
        pages.add(ahoyOnboarderCard4);
        pages.add(ahoyOnboarderCard5);
        pages.add(ahoyOnboarderCard6);
        pages.add(ahoyOnboarderCard7);

        // One loop applies the text styling, so all seven cards share white text, with size 20 for
        // titles and 15 for descriptions.
        for (AhoyOnboarderCard page : pages){
            page.setTitleColor(R.color.white);
            page.setDescriptionColor(R.color.white);
            page.setTitleTextSize(20);
            page.setDescriptionTextSize(15);
        }

        setFinishButtonTitle("Get Started");
        showNavigationControls(true);

        // Uses the same image that onPageSelected shows for position 0, so the first page has a
        // matching background before any page change.
        setImageBackground(R.drawable.portrait_mode);

        setInactiveIndicatorColor(R.color.grey_600);
        setActiveIndicatorColor(R.color.white);

        setOnboardPages(pages);
    }

    private void changeFirstTime(){
        Boolean isFirstTimeFalse = false;
        // Mode 0 is MODE_PRIVATE. The file and key here are the ones SplashActivity reads at
        // launch.
        SharedPreferences sharedPreferences = getSharedPreferences(Preferences, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(isFirstTime, isFirstTimeFalse);
        // commit writes synchronously, so the false value is stored before sendToMain starts the
        // next activity.
        editor.commit();
    }

    /**
     * Clears the flag first, so a crash in the next screen does not bring onboarding back, and
     * closes onboarding, so back from the next screen does not return to it.
     */
    private void sendToMain(){
        this.changeFirstTime();
        startActivity(new Intent(this, FirstActivity.class));
        finish();
    }
}
