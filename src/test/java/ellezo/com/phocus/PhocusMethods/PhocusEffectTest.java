/*
 * Robolectric tests of PhocusEffect, with OpenCV loaded through initDebug, which effect() calls
 * before each construction. They cover resizing that keeps the aspect, the eight thumbnails from
 * applyAllEffects, and the default and replaced tone curves. They also cover turning GrabCut
 * labels into a binary mask, and two modes of applyEffectWithMode run on hand-made image, mask and
 * feather Mats.
 */
package ellezo.com.phocus.PhocusMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PhocusEffectTest {

    static PhocusEffect effect() {
        OpenCVLoader.initDebug();
        return new PhocusEffect(RuntimeEnvironment.getApplication());
    }

    @Test
    public void resizeToFitsTheLongerSideAndKeepsTheAspect() {
        PhocusEffect effect = effect();
        // A Mat 1000 columns by 500 rows, scaled so its longer side is 500, becomes 500 by 250;
        // the tall case is the same with the sides swapped.
        Mat wide = effect.resizeTo(new Mat(500, 1000, CvType.CV_8UC1), 500);
        assertEquals(500, wide.cols());
        assertEquals(250, wide.rows());
        Mat tall = effect.resizeTo(new Mat(1000, 500, CvType.CV_8UC1), 500);
        assertEquals(250, tall.cols());
        assertEquals(500, tall.rows());
    }

    @Test
    public void thumbnailsAreHalvedUntilAboutTwoHundredPixelsForEveryMode() {
        PhocusEffect effect = effect();
        effect.image = new Mat(600, 800, CvType.CV_8UC4, new Scalar(90, 120, 150, 255));
        effect.mask = new Mat(600, 800, CvType.CV_8UC1, new Scalar(0));
        effect.feather = new Mat(600, 800, CvType.CV_8UC1, new Scalar(0));
        effect.blurSize = 30;
        // From an 800 by 600 source, every thumbnail must be 200 by 150, that is halved twice, and
        // have three channels although the source has four.
        ArrayList<Mat> thumbnails = effect.applyAllEffects();
        assertEquals(8, thumbnails.size());
        for (Mat thumbnail : thumbnails) {
            assertEquals(200, thumbnail.cols());
            assertEquals(150, thumbnail.rows());
            assertEquals(CvType.CV_8UC3, thumbnail.type());
        }
    }

    @Test
    public void defaultCurveKeepsTheLevelsAndChangeCurvePicksTheListByPosition() {
        PhocusEffect effect = effect();
        Mat levels = new Mat(1, 3, CvType.CV_8UC3);
        levels.put(0, 0, new byte[]{0, 0, 0, 127, 127, 127, (byte) 255, (byte) 255, (byte) 255});
        byte[] out = new byte[9];
        // With the default curve 0 and 255 stay as they are and 127 comes out as 128; & 0xff reads
        // the signed bytes as 0 to 255.
        effect.curve.applyCurve(levels, 0).get(0, 0, out);
        assertEquals(0, out[0] & 0xff);
        assertEquals(128, out[3] & 0xff);
        assertEquals(255, out[6] & 0xff);

        ArrayList<Point> brighter = new ArrayList<>(Arrays.asList(new Point(0, 255), new Point(127, 60), new Point(255, 0)));
        // Position 1 sets the background points, 2 the foreground points and 0 the whole-image
        // points, each keeping the same list object.
        effect.changeCurve(1, brighter);
        assertSame(brighter, effect.curve.backgroundPts);
        effect.changeCurve(2, brighter);
        assertSame(brighter, effect.curve.foregroundPts);
        effect.changeCurve(0, brighter);
        assertSame(brighter, effect.curve.allPts);
        effect.curve.applyCurve(levels, 0).get(0, 0, out);
        // Once the whole-image points are (0,255), (127,60) and (255,0), mode 0 maps 127 to 195.
        assertEquals(195, out[3] & 0xff);
    }

    @Test
    public void compareProcessKeepsDefiniteAndProbableForeground() {
        Mat labels = new Mat(1, 4, CvType.CV_8UC1);
        // Labels 0 to 3 are OpenCV's GrabCut classes: background, foreground, probable background
        // and probable foreground.
        labels.put(0, 0, new byte[]{0, 1, 2, 3});
        byte[] out = new byte[4];
        effect().compareProcess(labels).get(0, 0, out);
        // Only labels 1 and 3 become 255, printed as -1 as a signed byte; labels 0 and 2 become 0.
        assertEquals(Arrays.toString(new byte[]{0, -1, 0, -1}), Arrays.toString(out));
    }

    @Test
    public void splashKeepsColourWhereTheFeatherIsFullAndGreyWhereItIsEmpty() {
        PhocusEffect effect = effect();
        effect.image = new Mat(40, 40, CvType.CV_8UC4, new Scalar(200, 50, 50, 255));
        effect.mask = new Mat(40, 40, CvType.CV_8UC1, new Scalar(0));
        effect.feather = new Mat(40, 40, CvType.CV_8UC1, new Scalar(0));
        effect.feather.submat(new Rect(0, 0, 20, 40)).setTo(new Scalar(255));
        effect.mode = 3;
        Mat out = effect.applyEffectWithMode();
        // Mat.get takes the row first: column 5 lies in the full feather on the left, and column
        // 35 in the empty right half.
        double[] person = out.get(20, 5);
        double[] background = out.get(20, 35);
        // Channels of 200 and 50 differ by 150 where colour is kept and by nothing where the pixel
        // is grey, each within 1.
        assertEquals(150, Math.abs(person[0] - person[2]), 1);
        assertEquals(0, Math.abs(background[0] - background[2]), 1);
    }

    @Test
    public void bokehBlursABackgroundThatHasNoPersonInIt() {
        PhocusEffect effect = effect();
        effect.image = new Mat(400, 400, CvType.CV_8UC4, new Scalar(20, 20, 20, 255));
        effect.image.submat(new Rect(100, 100, 200, 200)).setTo(new Scalar(250, 250, 250, 255));
        effect.mask = new Mat(400, 400, CvType.CV_8UC1, new Scalar(0));
        effect.mask.submat(new Rect(100, 100, 200, 200)).setTo(new Scalar(255));
        effect.feather = effect.mask.clone();
        effect.blurSize = 100;
        effect.mode = 7;
        Mat out = effect.applyEffectWithMode();
        assertEquals(250, out.get(200, 200)[0], 5);
        // Column 88 is 12 pixels left of the bright square; staying within 10 of the dark 20 means
        // the size-100 blur has not spread the person into the background.
        assertEquals(20, out.get(200, 88)[0], 10);
    }
}
