package app.photo.editor.ui.library.model;

import android.net.Uri;

/**
 * A photo in the library.
 */
public class MediaItem {
    public final Uri uri;

    /**
     * The library builds these from files with Uri.fromFile.
     */
    public MediaItem(Uri uri) {
        this.uri = uri;
    }
}
