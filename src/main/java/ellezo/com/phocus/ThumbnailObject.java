/*
 * A tile that lays its preview above its caption, centred in a column; the constructor inflates
 * the child views into the tile itself and keeps handles to them for the two setters.
 */
package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tile of the thumbnail row: a mode's preview above its name.
 */
public class ThumbnailObject extends LinearLayout {
    ImageView imageView;
    TextView textView;

    public ThumbnailObject(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // These padding values are raw pixels, not density-independent units.
        setPadding(6, 6, 6, 6);
        // With this tile as root the layout's views become its children, which is why the
        // findViewById calls below can find them.
        inflate(context, R.layout.thumbnail_object, this);
        imageView = findViewById(R.id.iv_thumbnail);
        textView = findViewById(R.id.tv_thumbnail);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
