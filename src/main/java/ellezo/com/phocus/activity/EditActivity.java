/*
 * Loads the photo from the "imageUri" extra, shows it, and hands the same Uri to the EditView,
 * whose callbacks report a chosen filter or an adjustment's progress. Each callback stores the
 * choice and calls render(), which rebuilds the picture from the untouched original: the filter
 * first, then every stored adjustment through OpenCV. The latest result stays in editedBitmap,
 * which share() writes to a PNG and passes to a ShareFragment; cancel removes that fragment again.
 */
package ellezo.com.phocus.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zomato.photofilters.imageprocessors.Filter;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.EnumMap;

import ellezo.com.phocus.Fragments.ShareFragment;
import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;
import ellezo.com.phocus.ui.EditView.EditView;
import ellezo.com.phocus.ui.EditView.ThumbnailImage;

/**
 * Last step: the exported photo with a filter and the adjustments the user picks, then the share
 * sheet for the result.
 */
public class EditActivity extends AppCompatActivity implements EditView.EditListener, ShareFragment.ButtonListeners, ShareFragment.cancelListener {

    ImageView imageView;
    EditView editView;
    Bitmap originalBitmap;
    Bitmap editedBitmap;

    /**
     * Null until a filter is picked; render() then skips the filter step.
     */
    Filter mFilter;
    /**
     * Last progress per adjustment; each render applies the filter, then these in enum order.
     */
    EnumMap<EditView.Adjust, Integer> adjustments = new EnumMap<>(EditView.Adjust.class);

    /**
     * The fragment made by the latest share(); onCancelClicked removes this one.
     */
    ShareFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Loads the OpenCV native library, which the Mat work in render() needs.
        OpenCVLoader.initDebug();

        Uri imageUri = getIntent().getParcelableExtra("imageUri");
        originalBitmap = ImageUtils.getBitmapFromUri(this, imageUri);
        // Until the first filter or adjustment arrives, sharing saves the photo unchanged.
        editedBitmap = originalBitmap;

        imageView = findViewById(R.id.image_view);
        imageView.setImageBitmap(originalBitmap);

        editView = findViewById(R.id.edit_view);
        editView.setEditListener(this);
        editView.setImageFile(imageUri);

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    @Override
    public void onFilterChanged(ThumbnailImage filterImage) {
        mFilter = filterImage.filter;
        render();
    }

    /**
     * A drag before any adjustment was picked comes with a null adjustment and changes nothing.
     */
    @Override
    public void onAdjustChanged(EditView.Adjust adjust, Integer progress) {
        if (adjust == null) {
            return;
        }
        adjustments.put(adjust, progress);
        render();
    }

    void render() {
        // Starting from the original each time keeps changes from compounding: moving brightness
        // to 60 and then to 70 gives 70, not both. The copy is mutable so the filter and
        // matToBitmap can write into it.
        Bitmap bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (mFilter != null) {
            mFilter.processFilter(bitmap);
        }
        if (!adjustments.isEmpty()) {
            Mat rgba = new Mat();
            Utils.bitmapToMat(bitmap, rgba);
            Mat rgb = new Mat();
            // Each adjustment works on three channels; converting back with RGB2RGBA sets alpha to
            // 255, so the result is opaque.
            Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
            for (EditView.Adjust adjust : adjustments.keySet()) {
                // Each step returns a new Mat that becomes the next step's input, so the
                // adjustments chain.
                rgb = adjust(rgb, adjust, adjustments.get(adjust));
            }
            Imgproc.cvtColor(rgb, rgba, Imgproc.COLOR_RGB2RGBA);
            // The Mat has the bitmap's own size, which matToBitmap requires.
            Utils.matToBitmap(rgba, bitmap);
        }
        editedBitmap = bitmap;
        imageView.setImageBitmap(editedBitmap);
    }

    /**
     * Progress runs 0..100 on the seek bar. Neutral values are AdjustView's starting ones:
     * brightness and saturation 50, contrast and shadow 0, clarity 100 (lower softens detail).
     */
    static Mat adjust(Mat rgb, EditView.Adjust adjust, int progress) {
        Mat out = new Mat();
        switch (adjust) {
            case Brightness:
                // The offset is -100 at progress 0, 0 at 50 and +100 at 100; convertTo clips to
                // 0..255, so a pixel of 200 at progress 80 becomes 260, stored as 255.
                rgb.convertTo(out, -1, 1, (progress - 50) * 2);
                break;
            case Contrast:
                // Alpha runs from 1 to 2, and the offset keeps 128 fixed: at progress 100 a pixel
                // of 200 becomes 272, clipped to 255, while 50 becomes -28, clipped to 0.
                double alpha = 1 + progress / 100.0;
                rgb.convertTo(out, -1, alpha, 128 * (1 - alpha));
                break;
            case Saturation:
                Mat hsv = new Mat();
                Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_RGB2HSV);
                ArrayList<Mat> channels = new ArrayList<>();
                Core.split(hsv, channels);
                // Scales the S channel by progress/50: 50 leaves it unchanged, 100 doubles it up
                // to the 255 cap, and 0 turns the photo grey.
                channels.get(1).convertTo(channels.get(1), -1, progress / 50.0, 0);
                Core.merge(channels, hsv);
                Imgproc.cvtColor(hsv, out, Imgproc.COLOR_HSV2RGB);
                break;
            case Clarity:
                Mat blurred = new Mat();
                // A size of (0,0) lets OpenCV derive the kernel size from sigma 3.
                Imgproc.GaussianBlur(rgb, blurred, new Size(0, 0), 3);
                // Weights sum to 1: at 70 the result is 0.7 original plus 0.3 blurred, and at 0 it
                // is fully blurred.
                Core.addWeighted(rgb, progress / 100.0, blurred, 1 - progress / 100.0, 0, out);
                break;
            case Shadow:
                // Lifts dark tones most and leaves white as it is.
                Mat lut = new Mat(1, 256, CvType.CV_8U);
                // The lift reaches 0.5 at progress 100, where black maps to 128, 128 maps to 160
                // and 255 stays 255.
                double lift = progress / 200.0;
                for (int v = 0; v < 256; v++) {
                    double dark = (255 - v) / 255.0;
                    lut.put(0, v, Math.min(255, Math.round(v + lift * 255 * dark * dark)));
                }
                // The same table is applied to each of the three channels.
                Core.LUT(rgb, lut, out);
                break;
        }
        return out;
    }

    /**
     * Saves what is shown and opens the share sheet for that file.
     */
    void share() {
        // The file holds the rendered bitmap, so it matches what is on screen.
        Uri uri = ImageUtils.saveImage(editedBitmap, this);
        shareFragment = new ShareFragment();
        shareFragment.setURI(uri);
        shareFragment.setButtonListeners(this);
        shareFragment.setCancelListener(this);
        // Replacing into the container swaps out any sheet from an earlier tap.
        getSupportFragmentManager().beginTransaction().replace(R.id.share_container, shareFragment).commitNow();
    }

    @Override
    public void onInstagramClicked() {
        // This and the next two handlers only print a line; they start no intent.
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
        getSupportFragmentManager().beginTransaction().remove(shareFragment).commitNow();
    }
}
