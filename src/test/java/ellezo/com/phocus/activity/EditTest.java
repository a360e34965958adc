/*
 * Robolectric tests for the edit screen. `start` builds EditActivity from a generated 120x90 photo
 * and waits until the filter strip has an adapter. `pick` scrolls the strip, drains the main
 * looper and clicks the item at a position, and `shown` reads the bitmap in the main image view.
 * `adjust` presses an adjustment tile, sets the shared seek bar, calls its stop-touch listener and
 * returns the shown bitmap. `spread`, `saturation` and `detail` measure contrast, colour and fine
 * detail at fixed pixels, and the adjustment test compares each against the untouched photo.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ellezo.com.phocus.Photos;
import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    static EditActivity start() throws Exception {
        Intent intent = new Intent().putExtra("imageUri", Photos.make(120, 90));
        final EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        final RecyclerView strip = activity.findViewById(R.id.recycler_view);
        Photos.waitFor(() -> strip.getAdapter() != null);
        return activity;
    }

    static void pick(EditActivity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        // `findViewHolderForAdapterPosition` returns null for items not laid out, so the strip is
        // scrolled and the looper drained before the holder is read.
        strip.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Bitmap shown(EditActivity activity) {
        // The image view must hold a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void pickingAFilterShowsThePhotoWithItAndANewPhotoGetsOneSetOfFilters() throws Exception {
        EditActivity activity = start();
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        assertEquals(6, strip.getAdapter().getItemCount());
        pick(activity, 0);   // "Mono"
        Bitmap mono = shown(activity);
        int c = mono.getPixel(60, 45);
        // The centre pixel (60, 45) must be grey within 1, and the width stays 120.
        assertEquals(Color.red(c), Color.green(c), 1);
        assertEquals(Color.green(c), Color.blue(c), 1);
        assertEquals(120, mono.getWidth());

        final RecyclerView.Adapter first = strip.getAdapter();
        activity.editView.setImageFile(Photos.make(120, 90));
        // A new photo must install a new adapter, checked by identity. The count stays at 6, so
        // the filters are replaced rather than added to the old set.
        Photos.waitFor(() -> strip.getAdapter() != first);
        assertEquals(6, strip.getAdapter().getItemCount());
    }

    static Bitmap adjust(EditActivity activity, int tile, int progress) {
        activity.findViewById(tile).performClick();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        bar.setProgress(progress);
        // `setProgress` does not call `onStopTrackingTouch`, so the listener is invoked directly
        // to apply the value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return shown(activity);
    }

    @Test
    public void eachAdjustmentChangesThePhotoInItsDirection() throws Exception {
        EditActivity activity = start();
        activity.findViewById(R.id.rl_adjust).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adjust_view).getVisibility());
        // The adjust tile shows the adjustment pane and hides the filter pane.
        assertEquals(View.GONE, activity.findViewById(R.id.filter_view).getVisibility());
        Bitmap original = shown(activity);

        // Brightness at 80 must lift the mean, sampled with 16, by over 20. Every later check also
        // compares against the original captured above, after the previous slider is set to the
        // value on the following line.
        assertTrue(Photos.mean(adjust(activity, R.id.rl_brightness, 80), 16) > Photos.mean(original, 16) + 20);
        adjust(activity, R.id.rl_brightness, 50);
        // Contrast at 80 must widen the red gap between x = 110 and x = 10 on row 45 by more than
        // half.
        assertTrue(spread(adjust(activity, R.id.rl_contrast, 80)) > spread(original) * 1.5);
        adjust(activity, R.id.rl_contrast, 0);
        assertTrue(saturation(adjust(activity, R.id.rl_saturation, 100)) > saturation(original) * 1.3);
        adjust(activity, R.id.rl_saturation, 50);
        // Clarity at 0 must at least halve the green difference between two pixels two columns
        // apart.
        assertTrue(detail(adjust(activity, R.id.rl_clarity, 0)) < detail(original) / 2);
        adjust(activity, R.id.rl_clarity, 100);
        // Shadow at 100 must raise the blue of the corner pixel by more than 40.
        assertTrue(Color.blue(adjust(activity, R.id.rl_shadow, 100).getPixel(0, 0)) > Color.blue(original.getPixel(0, 0)) + 40);

        activity.findViewById(R.id.rl_filter).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.adjust_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_view).getVisibility());
    }

    static double spread(Bitmap b) {
        // For example, red values of 200 at x = 110 and 50 at x = 10 give a spread of 150.
        return Math.abs(Color.red(b.getPixel(110, 45)) - Color.red(b.getPixel(10, 45)));
    }

    static double saturation(Bitmap b) {
        int c = b.getPixel(100, 10);
        // The spread between the largest and smallest channel is used; for example (200, 100, 50)
        // gives 150, and a grey pixel gives 0.
        return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }

    static double detail(Bitmap b) {
        return Math.abs(Color.green(b.getPixel(60, 44)) - Color.green(b.getPixel(62, 44)));
    }

    @Test
    public void shareSendsTheEditedPhotoToEachApp() throws Exception {
        EditActivity activity = start();
        pick(activity, 5);   // "Invert"
        // The share button opens the app buttons, and the looper is drained so they exist before
        // being pressed.
        activity.findViewById(R.id.share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.instagramButton).performClick();
        // The started intent wraps the actual send intent in EXTRA_INTENT, so the wrapped one is
        // inspected.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals("com.instagram.android", send.getPackage());
        Uri sent = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The pixel at (7, 7) of the sent file equals the one on screen, so the shared file holds
        // the edited photo.
        assertEquals(shown(activity).getPixel(7, 7), ImageUtils.getBitmapFromUri(activity, sent).getPixel(7, 7));

        activity.findViewById(R.id.whatsappButton).performClick();
        assertEquals("com.whatsapp", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        activity.findViewById(R.id.moreButton).performClick();
        // The last button sets no package, so the send intent is not tied to one app.
        assertNull(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        activity.findViewById(R.id.cancelButton).performClick();
        // After cancel, the share buttons are no longer in the activity's views, so the lookup
        // returns null.
        assertNull(activity.findViewById(R.id.instagramButton));
    }
}
