package app.photo.editor;

import android.view.MotionEvent;
import android.view.View;

import ellezo.com.phocus.OnboarderActivity;

/**
 * Keeps the onboarding pages from being swiped: the pages' buttons move on.
 */
public class SliderTouchListener implements View.OnTouchListener {
    final OnboarderActivity activity;

    public SliderTouchListener(OnboarderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for moves consumes them, so the pager never sees a drag; all other events
        // pass on.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
