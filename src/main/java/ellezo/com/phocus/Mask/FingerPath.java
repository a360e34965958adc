/*
 * Holds one brush stroke as public fields: the Path together with the color, stroke width and
 * transfer mode it is painted with. The nine-argument form also carries a mask color, emboss and
 * blur flags and two bitmaps.
 */
package ellezo.com.phocus.Mask;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Xfermode;

public class FingerPath {

    public Bitmap bitmapNormal;
    public Bitmap bitmapMask;
    public int color;
    public int maskColor;
    public boolean emboss;
    public boolean blur;
    public int strokeWidth;
    public Path path;
    public Xfermode xfermode;

    public FingerPath(int color,int maskColor, boolean emboss, boolean blur, int strokeWidth, Path path,Xfermode xfermode,Bitmap bitmapNormal, Bitmap bitmapMask) {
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
     * Leaves maskColor at 0, emboss and blur false, and both bitmaps null, which are the Java
     * field defaults.
     */
    public FingerPath(Path path, int color, int strokeWidth, Xfermode xfermode) {
        this.path = path;
        this.color = color;
        this.xfermode = xfermode;
        this.strokeWidth = strokeWidth;
    }
}
