package ellezo.com.phocus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test photos and waits shared by the screen tests. */
public class Photos {

    /** A colourful photo with gradients and fine detail, saved as PNG; returns its file Uri. */
    public static Uri make(int width, int height) throws IOException {
        return make(width, height, false);
    }

    /** The same photo, with a skin-coloured "person" ellipse in its middle when person is set. */
    public static Uri make(int width, int height, boolean person) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A 2×2 checkerboard adding 0 or 30, as fine detail.
                int detail = ((x / 2 + y / 2) % 2) * 30;
                // The ellipse is centred, with half-width width/4 and half-height height/3.
                double dx = (x - width / 2.0) / (width / 4.0), dy = (y - height / 2.0) / (height / 3.0);
                boolean inside = person && dx * dx + dy * dy <= 1;
                // Red runs 40–190 across and blue 40–190 down, plus detail. Every channel stays at
                // or below 220.
                bitmap.setPixel(x, y, inside ? Color.rgb(235, 190, 160) : Color.rgb(40 + 150 * x / width + detail, 60 + detail, 40 + 150 * y / height));
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        // A uniquely named file in the app's files folder, so calls never overwrite each other.
        File file = File.createTempFile("photo", ".png", context.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the main looper (its clock too) until the condition holds, letting background tasks finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 30000);
    }

    public static void waitFor(BooleanSupplier condition, int millis) throws InterruptedException {
        // At most millis/25 steps. Each step moves the looper clock 25 ms and sleeps 25 ms of real
        // time so background threads progress; 30000 gives 1200 steps. A timeout does not fail;
        // callers assert afterwards.
        for (int i = 0; i < millis / 25 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // A final idle runs whatever was posted during the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Mean of one channel (16 red, 8 green, 0 blue). */
    public static double mean(Bitmap bitmap, int shift) {
        double sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Shift 16 gives red, 8 green, 0 blue.
                sum += (bitmap.getPixel(x, y) >> shift) & 0xff;
            }
        }
        return sum / (bitmap.getWidth() * bitmap.getHeight());
    }
}
