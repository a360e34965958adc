package ellezo.com.phocus.ui.EditView;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the filter strip: the filtered preview and the filter that made it.
 */
public class ThumbnailImage {
    public Bitmap image;
    /**
     * The same Filter names the strip item and re-renders the full photo in EditActivity.
     */
    public Filter filter;

    public ThumbnailImage(Bitmap image, Filter filter) {
        this.image = image;
        this.filter = filter;
    }
}
