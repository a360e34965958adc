package ellezo.com.phocus.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading, scaling and saving of the photos that the screens hand each other as Uris.
 */
public class ImageUtils {

    /**
     * Reads the whole image behind a file or content Uri; null when it cannot be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // try-with-resources closes the stream even when decoding throws. decodeStream returns
        // null for data that is not an image.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            System.out.println("getBitmapFromUri failed: " + e);
            return null;
        }
    }

    /**
     * Decodes the file behind a file Uri, halving it while it is larger than reqWidth x reqHeight.
     */
    public static Bitmap decodeBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        int sampleSize = 1;
        // A 4000x3000 file with a 1000x1000 limit stops at 4 and decodes to 1000x750. An
        // unreadable file leaves outWidth -1, so the loop is skipped and the second decode returns
        // null.
        while (options.outWidth / sampleSize > reqWidth || options.outHeight / sampleSize > reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Only a file Uri's path names a real file; a content Uri's path does not.
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    public static Bitmap tfResizeBilinear(Bitmap bitmap, int width, int height) {
        // Passing true smooths the result. The aspect ratio is kept only if the caller's width and
        // height keep it.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Saves the bitmap losslessly as a new PNG in the app's pictures folder and returns its file
     * Uri, or null when it cannot be written.
     */
    public static Uri saveImage(Bitmap bitmap, Context context) {
        // The app's own external folder needs no storage permission. It is null when external
        // storage is unavailable, hence the fallback to internal storage.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            dir.mkdirs();
            // createTempFile adds a unique part to the name, so saves never overwrite each other.
            // A missing folder makes it throw, and that is caught below.
            File file = File.createTempFile("phocus_", ".png", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG ignores the quality argument.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            System.out.println("saveImage failed: " + e);
            return null;
        }
    }
}
