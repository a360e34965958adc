/*
 * Holds one image's Uri for the gallery adapter; setUri replaces it in place.
 */
package ellezo.com.phocus.gallery;

import android.net.Uri;

public class ImageModel {
    Uri uri;

    public ImageModel(Uri uri) {
        this.uri = uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
