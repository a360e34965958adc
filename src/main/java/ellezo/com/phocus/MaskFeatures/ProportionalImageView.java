/*
 * Measures an image view whose height follows its drawable's aspect ratio at the width the parent
 * offers. With no drawable it measures like a normal image view.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ProportionalImageView extends AppCompatImageView {

    public ProportionalImageView(final Context context) {
        super(context);
    }

    public ProportionalImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // keep the drawable's aspect ratio for the given width
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored; e.g. width 1080 with a 4000x3000 drawable gives
            // 1080*3000/4000 = 810 in integer arithmetic.
            final int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
