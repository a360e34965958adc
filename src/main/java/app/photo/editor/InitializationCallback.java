package app.photo.editor;

import ellezo.com.phocus.LibraryActivity;

/**
 * Told when the ad setup for the library is done.
 */
public class InitializationCallback implements Runnable {
    final LibraryActivity activity;

    public InitializationCallback(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This only logs; the activity's state is not touched here.
        System.out.println("ads initialised for " + activity.getClass().getSimpleName());
    }
}
