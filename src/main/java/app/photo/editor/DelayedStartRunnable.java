/*
 * Run on demand, hides the LibraryActivity's progress layout and shows its container layout. It
 * holds only the activity it was built with.
 */
package app.photo.editor;

import android.view.View;

import ellezo.com.phocus.LibraryActivity;

/**
 * Swaps the library's progress for its content.
 */
public class DelayedStartRunnable implements Runnable {
    final LibraryActivity activity;

    public DelayedStartRunnable(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressLayout.setVisibility(View.GONE);
        activity.containerLayout.setVisibility(View.VISIBLE);
    }
}
