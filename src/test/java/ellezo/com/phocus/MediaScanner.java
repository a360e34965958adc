package ellezo.com.phocus;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media scanner (Robolectric's never answers): each scanned file is
 * reported back as scanned, with its file Uri.
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner {

    /**
     * Each path is answered synchronously and in order before scanFile returns. The mime types are
     * ignored, and a null callback means nothing is reported.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }
}
