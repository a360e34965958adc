// Replacement for OpenCV's Android glue (not served): loads openpnp's native OpenCV library.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_3_0 = "3.3.0";

    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                System.out.println("OpenCV native library not loaded: " + e);
            }
        }
        return loaded;
    }

    /** There is no OpenCV Manager app here: the callback hears at once whether the library loads. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
