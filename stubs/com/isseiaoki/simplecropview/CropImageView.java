// Replacement for SimpleCropView (not served): shows an image from a Uri fitted to the view with a
// free crop frame that a finger drags by its edges and corners (or moves from inside), rotates the
// image by 90 degrees either way, and crops the loaded image to the frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * Loading and cropping run at once on the calling thread, with the callback called before execute
 * returns; SimpleCropView loads and crops on a background executor. crop(Uri) ignores its Uri and
 * always crops the bitmap on show, while the library decodes the image again from a source Uri it
 * is given. Only FREE mode and quarter turns either way exist here, where the library also has
 * fixed-ratio and circle modes and half and three-quarter turns. Rotating resets the frame to the
 * whole turned image.
 */
public class CropImageView extends View {

    public enum CropMode {FREE}

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    Bitmap bitmap;
    int angle;
    /** The crop frame, in pixels of the shown (rotated) image. */
    RectF frame = new RectF();
    CropMode cropMode = CropMode.FREE;

    final Paint framePaint = new Paint();
    final Paint shadePaint = new Paint();
    static final float TOUCH_SLOP = 40;
    int dragEdges;
    float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x88000000);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        angle = (angle + degrees.degrees + 360) % 360;
        bitmap = rotate(bitmap, degrees.degrees);
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    static Bitmap rotate(Bitmap source, int degrees) {
        if (degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    Bitmap read(Uri uri) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap read = BitmapFactory.decodeStream(in);
            if (read == null) {
                throw new IllegalArgumentException("not an image: " + uri);
            }
            return read;
        }
    }

    public class LoadRequest {
        final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(LoadCallback callback) {
            try {
                bitmap = read(uri);
                angle = 0;
                frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                invalidate();
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public class CropRequest {
        /**
         * Crops to the frame. The shown bitmap is the loaded Uri's image at full size, turned as
         * shown, so it is cropped as it is rather than read again.
         */
        public void execute(CropCallback callback) {
            try {
                int left = Math.round(frame.left), top = Math.round(frame.top);
                int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
                int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
                callback.onSuccess(Bitmap.createBitmap(bitmap, left, top, width, height));
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    /** The scale from image pixels to view pixels, the image fitted and centred in the view. */
    float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float s = scale(), ox = offsetX(), oy = offsetY();
        canvas.save();
        canvas.translate(ox, oy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        RectF shown = new RectF(ox + frame.left * s, oy + frame.top * s, ox + frame.right * s, oy + frame.bottom * s);
        canvas.drawRect(ox, oy, ox + bitmap.getWidth() * s, shown.top, shadePaint);
        canvas.drawRect(ox, shown.bottom, ox + bitmap.getWidth() * s, oy + bitmap.getHeight() * s, shadePaint);
        canvas.drawRect(ox, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, ox + bitmap.getWidth() * s, shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        float s = scale();
        float x = (event.getX() - offsetX()) / s, y = (event.getY() - offsetY()) / s;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float slop = TOUCH_SLOP / s;
                dragEdges = 0;
                if (Math.abs(x - frame.left) < slop) dragEdges |= LEFT;
                else if (Math.abs(x - frame.right) < slop) dragEdges |= RIGHT;
                if (Math.abs(y - frame.top) < slop) dragEdges |= TOP;
                else if (Math.abs(y - frame.bottom) < slop) dragEdges |= BOTTOM;
                if (dragEdges == 0 && frame.contains(x, y)) dragEdges = MOVE;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                drag(x - lastX, y - lastY);
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Moves the dragged edges by (dx, dy) image pixels, keeping the frame inside the image and at least 1 pixel large. */
    void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (dragEdges == MOVE) {
            dx = Math.max(-frame.left, Math.min(w - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(h - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        if ((dragEdges & LEFT) != 0) frame.left = Math.max(0, Math.min(frame.right - 1, frame.left + dx));
        if ((dragEdges & RIGHT) != 0) frame.right = Math.min(w, Math.max(frame.left + 1, frame.right + dx));
        if ((dragEdges & TOP) != 0) frame.top = Math.max(0, Math.min(frame.bottom - 1, frame.top + dy));
        if ((dragEdges & BOTTOM) != 0) frame.bottom = Math.min(h, Math.max(frame.top + 1, frame.bottom + dy));
    }
}
