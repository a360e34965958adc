/*
 * Holds the settings of one finger stroke: colours, emboss and blur flags, stroke width, the Path,
 * a transfer mode and two optional bitmaps. All fields are public and mutable, and the constructor
 * stores each argument as given, with no copying or checks.
 */
package ellezo.com.phocus.MaskFeatures.MaskViewFeatures;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Xfermode;
import androidx.annotation.Nullable;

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

    public FingerPath(int color, int maskColor, boolean emboss, boolean blur, int strokeWidth, Path path, Xfermode xfermode, @Nullable Bitmap bitmapNormal, @Nullable Bitmap bitmapMask) {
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
}
