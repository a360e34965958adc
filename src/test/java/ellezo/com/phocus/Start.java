/*
 * Runs one activity of the app in Robolectric with native graphics and the DeviceCamera and
 * MediaScanner shadows, all driven by system properties. It prepares the input image for the
 * chosen screen, grants camera and storage permissions, builds the activity and lets it settle,
 * then performs the requested clicks or touch paths, settling after each. Last, it saves a
 * screenshot of the window and prints the activity, the next started activity and the visible
 * views that have ids or text. Its helpers frame, touch and onScreen lay out and draw a window,
 * replay finger paths and find a showing view, and the other screen tests use them too.
 */
package ellezo.com.phocus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs one screen of the program in its host, Robolectric.
 * -Dactivity=class (default: the launcher, as a fresh install), -Dimage=file handed in as the
 * program hands it to that screen, -Dtype=intent type, -Dclick=id,id clicks views by id (id@x:y>x:y... touches the view
 * along those points, given as fractions of its size), -Dshot=png, -Dwait=seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceCamera.class, MediaScanner.class})
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "ellezo.com.phocus.activity.SplashActivity");
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!System.getProperty("type", "").isEmpty()) {
            intent.setType(System.getProperty("type"));
        }
        String image = System.getProperty("image", "");
        // On the camera screen the image becomes the camera's scene and is installed before the
        // activity is built; a missing or undecodable file gives a flat 240 by 320 fill.
        if (name.endsWith(".CameraActivity")) {
            // The image is what the camera sees.
            Bitmap scene = image.isEmpty() ? null : BitmapFactory.decodeFile(image);
            if (scene == null) {
                scene = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
                scene.eraseColor(0xff607d8b);
            }
            DeviceCamera.install(scene);
        } else if (name.endsWith(".LibraryActivity") && !image.isEmpty()) {
            // The image is a photo on the device.
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            // Files.copy does not overwrite, so a photo of the same name already in Pictures makes
            // this throw.
            Files.copy(new File(image).toPath(), new File(pictures, new File(image).getName()).toPath());
        } else if (!image.isEmpty()) {
            // The path is made absolute so that a relative -Dimage still gives a complete file
            // Uri.
            handIn(intent, name, Uri.fromFile(new File(image).getAbsoluteFile()));
        }
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        DeviceCamera.showPreviews(activity.getWindow().getDecorView());
        settle(activity);
        for (String click : System.getProperty("click", "").split(",")) {
            if (!click.isEmpty()) {
                String id = click.split("@")[0];
                // A name with no resource resolves to 0, which normally matches no view, so not
                // found is printed.
                View view = onScreen(activity.getWindow().getDecorView(), activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                System.out.println("click " + click + (view == null ? ": not found" : ""));
                if (view != null && click.contains("@")) {
                    touch(view, click.split("@")[1].split(">"));
                } else if (view != null) {
                    view.performClick();
                }
                settle(activity);
            }
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a window that was never laid out still gives a 1 by
        // 1 shot.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String png = System.getProperty("shot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This takes the earliest start not yet taken, so after several clicks it may be the first
        // of several starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("next activity: " + (next == null ? "none" : describe(next)));
        System.out.println("screen: " + png);
        print(activity, root, "");
    }

    /** Each screen reads its image the way the program sends it. */
    static void handIn(Intent intent, String activity, Uri uri) {
        // The preparation screen reads a string extra, the editor reads the intent data, and any
        // other screen reads a Uri extra named imageUri.
        if (activity.endsWith(".PrepareActivity")) {
            intent.putExtra("uri", uri.toString());
        } else if (activity.endsWith(".Activities.MainActivity")) {
            intent.setData(uri);
        } else {
            intent.putExtra("imageUri", uri);
        }
    }

    /** The first view with the id that shows on the screen. */
    static View onScreen(View view, int id) {
        // The search goes depth first, parent before children; a view must be shown and have a
        // visible rectangle, so an off-screen page with the same id is passed over.
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger put down on the screen at the first point of the view, moved through the others and
     * lifted at the last; the screen draws a frame after each event, as a display would.
     */
    public static void touch(View view, String... points) {
        View root = view.getRootView();
        frame(root);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(":");
            // Points are fractions of the view's size added to its window position: for a view at
            // (0, 100) sized 200 by 50, 0.5:0.5 gives (100, 125), and a missing y means 0.5.
            float x = at[0] + Float.parseFloat(xy[0]) * view.getWidth();
            float y = at[1] + (xy.length > 1 ? Float.parseFloat(xy[1]) : 0.5f) * view.getHeight();
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart in event time, and the looper clock moves on by the same 20
            // ms after each one.
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            frame(root);
            if (i == points.length - 1) {
                // The finger lifts 10 ms after the last point, so a single point gives a tap:
                // down, then up in the same place.
                root.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** One frame of the display: the screen is laid out and drawn. */
    public static void frame(View root) {
        // Layout is skipped while the root has no width, since its current size is what gets
        // measured against; drawing still happens.
        if (root.getWidth() > 0) {
            // Twice, as views may size themselves after their parent's last measure.
            for (int pass = 0; pass < 2; pass++) {
                // Every view is marked for layout first so that measure does not reuse cached
                // results.
                forceLayout(root);
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            }
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        // Drawing into a throwaway bitmap runs each view's drawing code, as a displayed frame
        // would.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void settle(Activity activity) throws InterruptedException {
        // -Dwait sets the wall-clock settle time in seconds, 3 by default; each step moves the
        // looper 50 ms and sleeps 50 ms, so 3 seconds is at most 60 steps, and at least one step
        // always runs.
        long end = System.currentTimeMillis() + (long) (1000 * Double.parseDouble(System.getProperty("wait", "3")));
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            frame(activity.getWindow().getDecorView());
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    static String describe(Intent intent) {
        // An intent without a component is described by its action.
        String described = intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getAction());
        if (intent.getData() != null) {
            described += " data=" + intent.getData();
        }
        if (intent.getType() != null) {
            described += " type=" + intent.getType();
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                described += " " + key + "=" + intent.getExtras().get(key);
            }
        }
        return described;
    }

    static void print(Activity activity, View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree from the listing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Only ids with a non-zero top byte, the package part of resource ids, are looked up;
        // other ids leave the name blank, and an id with no entry prints as # followed by its
        // number.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                id = activity.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither id nor text are not printed, but their children still are, one indent
        // deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " id=" + id) + (text.isEmpty() ? "" : " text=\"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(activity, group.getChildAt(i), indent + "  ");
            }
        }
    }
}
