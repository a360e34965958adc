/*
 * A plain record for one stroke: its path, colour, stroke width and blend mode, plus extra colour,
 * effect flag and bitmap fields. It holds no logic; MaskUpdateView makes one per touch-down with
 * the short constructor and replays it in drawToMask.
 */
package ellezo.com.phocus.MaskFeatures;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Xfermode;

public class FingerPath {
    public int color;
    public int maskColor;
    public boolean emboss;
    public boolean blur;
    public int strokeWidth;
    public Path path;
    public Xfermode xfermode;
    public Bitmap bitmapNormal;
    public Bitmap bitmapMask;

    public FingerPath(int color, int maskColor, boolean emboss, boolean blur, int strokeWidth,
                      Path path, Xfermode xfermode, Bitmap bitmapNormal, Bitmap bitmapMask) {
        this.color = color;
        this.maskColor = maskColor;
        this.emboss = emboss;
        this.blur = blur;
        this.strokeWidth = strokeWidth;
        this.path = path;
        this.xfermode = xfermode;
        this.bitmapNormal = bitmapNormal;
        this.bitmapMask = bitmapMask;
    }

    /**
     * Leaves maskColor, emboss, blur, bitmapNormal and bitmapMask at their defaults of 0, false
     * and null; a null xfermode means normal painting over the bitmap.
     */
    public FingerPath(Path path, int color, int strokeWidth, Xfermode xfermode) {
        this.path = path;
        this.color = color;
        this.xfermode = xfermode;
        this.strokeWidth = strokeWidth;
    }
}
