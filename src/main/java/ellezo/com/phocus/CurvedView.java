/*
 * Draws one icon bitmap that rises and fades in over two seconds once startCurveAnimation runs.
 * init loads the icon. startCurveAnimation rescales the icon and drives a ValueAnimator. Each
 * animator update writes the shared position and alpha fields and invalidates the view. onDraw
 * paints only after the first update has set iconShown.
 */
package ellezo.com.phocus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CurvedView extends View {

    Paint mBitmapPaint,mCirclePaint;
    int circleRadius=0;
    boolean iconShown=false;
    Point bitmapPosition=new Point();
    Point circlePosition =new Point();
    Drawable drawable;
    Bitmap bitmap;
    int alpha;

    public CurvedView(Context context) {
        super(context);
        init();
    }

    public CurvedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public void startCurveAnimation(final int viewHeight, int viewWidth){

        // The scaled copy replaces the field, so a second call scales the already scaled icon. A
        // viewWidth below 2 gives a zero size, which createScaledBitmap rejects.
        bitmap=Bitmap.createScaledBitmap(bitmap,viewWidth/2,viewWidth/2,true);
        // The value runs from 1.5 times the height down to the height, so its excess over
        // viewHeight shrinks from half the height to zero.
        final int startValue=(int)(1.5F * viewHeight);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue,viewHeight);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                iconShown=true;
                bitmapPosition.x= getWidth() /4;
                // Half the excess plus 50 px: for viewHeight 1000 the icon starts at y 300 and
                // settles at y 50.
                bitmapPosition.y=((Integer)valueAnimator.getAnimatedValue()-viewHeight) / 2 + 50;
                // Alpha climbs from 0 at the start to 255 at the end. With viewHeight 1000 and
                // value 1200, it is 255 - 0.2 * 510 = 153.
                alpha=255- (int )Math.abs((((float)viewHeight-(Integer)valueAnimator.getAnimatedValue())/(float)viewHeight)*255F*2.0F);
                mBitmapPaint.setAlpha(alpha);
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                alpha=255;
                mBitmapPaint.setAlpha(alpha);
            }
        });
        valueAnimator.setDuration(2000);
        valueAnimator.start();
    }
    public void init(){
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setAntiAlias(true);

        mCirclePaint.setColor(Color.BLACK);

        mBitmapPaint=new Paint();

        // The cast requires the phocus_icon resource to be a bitmap drawable; any other drawable
        // type throws ClassCastException here.
        drawable=this.getResources().getDrawable(R.drawable.phocus_icon);
         bitmap = ((BitmapDrawable)drawable).getBitmap();

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, mCirclePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(iconShown) {
            canvas.drawBitmap(bitmap, bitmapPosition.x,bitmapPosition.y, mBitmapPaint);
        }
    }


}
