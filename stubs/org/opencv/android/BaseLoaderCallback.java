// Replacement for OpenCV's Android glue (not served): the loader callback that activities extend.
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        // A failure is only printed here; OpenCV's own callback shows a dialog and finishes the
        // activity.
        if (status != SUCCESS) {
            System.out.println("OpenCV loading failed: " + status);
        }
    }
}
