/*
 * Shows a five-page onboarding slider in full screen. onCreate hides the status bar and sets the
 * slider to manual paging, with this activity as page listener and SliderTouchListener on its
 * pager. It then builds the pages from string resources and from two asset folders read by
 * loadBitmaps. The bitmaps are keyed by the first character of each file name, so pages 2 to 5
 * pair the original and processed images that share a key. If listing or reading either folder
 * throws IOException, the stack trace is printed and no adapter is attached.
 */
package ellezo.com.phocus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import app.photo.editor.OnboarderClickListener;
import app.photo.editor.SliderTouchListener;
import app.photo.editor.ui.OnboarderItem;
import app.photo.editor.ui.OnboarderSliderAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.smarteist.autoimageslider.SliderView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class OnboarderActivity extends AppCompatActivity implements SliderView.OnSliderPageListener {

    public static final int INITIAL_INDEX = 0;
    public SliderView sliderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarder);


        // VERSION_CODES.R is API 30. From there on, the status bar is hidden through
        // WindowInsetsController, which may be null; older versions use FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        sliderView = findViewById(R.id.media_Slider);
        sliderView.setAutoCycle(false);
        sliderView.setCurrentPageListener(this);
        sliderView.getSliderPager().setOnTouchListener(new SliderTouchListener(this));

        try {
            // Both folders load before any page is built, so a failure in either one skips every
            // page.
            HashMap<String, Bitmap> originalBitmaps = loadBitmaps("onboarder/original");
            HashMap<String, Bitmap> processedBitmaps = loadBitmaps("onboarder/processed");

            ArrayList<OnboarderItem> onboarderItems = new ArrayList<>();
            // Page one has no second label and no processed image. Keys "1" to "5" must match the
            // asset file names, and a missing key gives a null bitmap. Title resources appear in
            // the order 1, 3, 2, 4, 5.
            onboarderItems.add(new OnboarderItem(getString(R.string.onboarder_title_1), getString(R.string.onboarder_subtitle_1), getString(R.string.onboarder_next), null, originalBitmaps.get("1"), null));
            onboarderItems.add(new OnboarderItem(getString(R.string.onboarder_title_3), getString(R.string.onboarder_subtitle_3), getString(R.string.onboarder_next), getString(R.string.onboarder_change_background), originalBitmaps.get("2"), processedBitmaps.get("2")));
            onboarderItems.add(new OnboarderItem(getString(R.string.onboarder_title_2), getString(R.string.onboarder_subtitle_2), getString(R.string.onboarder_next), getString(R.string.onboarder_blur_background), originalBitmaps.get("3"), processedBitmaps.get("3")));
            onboarderItems.add(new OnboarderItem(getString(R.string.onboarder_title_4), getString(R.string.onboarder_subtitle_4), getString(R.string.onboarder_next), getString(R.string.onboarder_lighting), originalBitmaps.get("4"), processedBitmaps.get("4")));
            // Only the last page uses the continue label in place of next.
            onboarderItems.add(new OnboarderItem(getString(R.string.onboarder_title_5), getString(R.string.onboarder_subtitle_5), getString(R.string.onboarder_continue), getString(R.string.onboarder_overlay), originalBitmaps.get("5"), processedBitmaps.get("5")));

            OnboarderSliderAdapter adapter = new OnboarderSliderAdapter();

            // The adapter gets its click listener and item list before notifyDataSetChanged and
            // before it is attached.
            adapter.clickListener = new OnboarderClickListener(this);
            adapter.items = onboarderItems;

            adapter.notifyDataSetChanged();

            // attach the adapter without infinite scrolling
            sliderView.setInfiniteAdapterEnabled(false);
            sliderView.setSliderAdapter(adapter);

        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public final HashMap<String, Bitmap> loadBitmaps(String basePath) throws IOException {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();

        for (String file : getAssets().list(basePath)) {
            // Each opened stream is closed once the file is decoded.
            InputStream inputStream = getAssets().open(basePath + File.separator + file);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            bitmaps.put(String.valueOf(file.charAt(0)), bitmap);
        }

        return bitmaps;
    }
}
