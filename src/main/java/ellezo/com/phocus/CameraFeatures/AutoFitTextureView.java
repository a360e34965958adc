/*
 * Sizes a TextureView to a set width-to-height ratio that fits inside the space its parent offers.
 */
package ellezo.com.phocus.CameraFeatures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context){
        this(context,null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    /**
     * The ratio is given as two sizes, such as 4 and 3; zero in either one keeps the parent's
     * size. requestLayout triggers a new measure that uses the ratio.
     */
    public void setAspectRatio(int width, int height){
        if (width <0 || height <0)
            throw new IllegalArgumentException("Size cannot be negative.");
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width,height);
        }else {
            // Fits the ratio within the bounds. For 4:3 in 1080x1920, 1920*4/3 = 2560 exceeds
            // 1080, so the width stays 1080 and the height becomes 1080*3/4 = 810; otherwise the
            // height is kept and the width is derived from it.
            if (width < height * mRatioWidth / mRatioHeight)
                setMeasuredDimension(width,width * mRatioHeight / mRatioWidth);
            else
                setMeasuredDimension(height * mRatioWidth / mRatioHeight,height);
        }
    }
}
