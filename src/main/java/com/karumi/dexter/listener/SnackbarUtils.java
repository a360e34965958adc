/*
 * Builds a snackbar for a view and queues it for display. show first resolves a container with
 * findSuitableParent and throws IllegalArgumentException when none is found. It then inflates one
 * of two content layouts depending on the theme, sets the message, the duration and an optional
 * action and callback. Last, it registers the snackbar's o_2 record inside a block synchronized on
 * p.b().a. findSuitableParent climbs from the given view through its parents and returns the first
 * CoordinatorLayout or content FrameLayout it meets, otherwise the outermost other FrameLayout.
 */
package com.karumi.dexter.listener;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.karumi.dexter.R;

import d.e.b.c.z.o;
import d.e.b.c.z.p;

import java.util.ArrayList;

public class SnackbarUtils {

    /**
     * Requires that view or one of its ancestors is a CoordinatorLayout or FrameLayout. The action
     * button is touched only when both action and listener are non-null, and callback may be null.
     */
    public static void show(View view, String text, int duration, String action, View.OnClickListener listener, BaseTransientBottomBar.f_2<Snackbar> callback) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        // pick the content layout depending on the theme's snackbar style attributes
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the first two entries of Snackbar.u are read; getResourceId yields the -1 default
        // for an entry the theme leaves unset.
        TypedArray typedArray = context.obtainStyledAttributes(Snackbar.u);
        int snackbarButtonStyleResId = typedArray.getResourceId(0, -1);
        int snackbarTextViewStyleResId = typedArray.getResourceId(1, -1);
        // The TypedArray is recycled only after both ids are read, since it may not be used once
        // recycled.
        typedArray.recycle();
        // The mtrl layout is used only when both ids resolved; with either at -1, as in 5 and -1,
        // the design layout is picked. Passing attachToRoot false lets parent supply layout params
        // without adding the view to it.
        final SnackbarContentLayout mContentView = (SnackbarContentLayout) inflater.inflate(
                (snackbarButtonStyleResId != -1 && snackbarTextViewStyleResId != -1) ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, parent, false);

        // create the snackbar
        Snackbar snackbarCompat = new Snackbar(context, parent, mContentView, mContentView);
        ((SnackbarContentLayout) snackbarCompat.c_4.getChildAt(0)).getMessageView().setText(text);
        snackbarCompat.e = duration;

        // With a null action or a null listener, the action view keeps its inflated state and gets
        // no click handler.
        if (action != null && listener != null) {
            TextView actionView = ((SnackbarContentLayout) snackbarCompat.c_4.getChildAt(0)).getActionView();
            // An empty action string hides the button and clears its click handler, even though a
            // listener was given.
            if (TextUtils.isEmpty(action)) {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackbarCompat.t = false;
            } else {
                snackbarCompat.t = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(action);
                // The given listener is not set on the view directly; it goes into an o built
                // together with the snackbar.
                actionView.setOnClickListener(new o(snackbarCompat,listener));
            }
        }

        if (callback != null) {
            // The callback list is created on first use, so the snackbar's m is non-null only when
            // a callback was added.
            if (snackbarCompat.m == null) {
                snackbarCompat.m = new ArrayList<>();
            }
            snackbarCompat.m.add(callback);
        }

        // show or queue the snackbar through the shared manager
        p manager = p.b();
        int showDuration = snackbarCompat.i();
        p.b_2 managerCallback = snackbarCompat.o_2;
        // Every read and write of manager.c and manager.d below happens while holding the monitor
        // of manager.a.
        synchronized (manager.a) {
            // When c(managerCallback) holds, the current record gets the new duration, all Handler
            // callbacks and messages tagged with that record are removed from manager.b, and g is
            // run on it; nothing new is queued.
            if (manager.c(managerCallback)) {
                p.c_2 record = manager.c;
                record.b = showDuration;
                manager.b.removeCallbacksAndMessages(record);
                manager.g(manager.c);
            } else {
                // Otherwise d is reused when d(managerCallback) matches, with only its duration
                // updated, or else it is replaced by a fresh record.
                if (manager.d(managerCallback)) {
                    manager.d.b = showDuration;
                } else {
                    manager.d = new p.c_2(showDuration, managerCallback);
                }
                p.c_2 record = manager.c;
                // The current record stays only when it exists and a(record, 4) returns true; in
                // any other case c is cleared and h() is called.
                if (record == null || !manager.a(record, 4)) {
                    manager.c = null;
                    manager.h();
                }
            }
        }
    }

    /**
     * The search starts at view itself. A null view skips the loop body and yields null, which
     * makes show throw.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the best place to put the snackbar, but it is better than nothing.
                    fallback = (ViewGroup) view;
                }
            }

            // Else, we will loop and crawl up the view hierarchy and try to find a parent
            if (view != null) {
                ViewParent rootParent = view.getParent();
                // A parent that is null or not a View ends the loop.
                view = rootParent instanceof View ? (View) rootParent : null;
            }
        } while (view != null);

        // Each later non-content FrameLayout overwrites fallback, so this is the outermost one
        // passed, or null when none was seen.
        return fallback;
    }
}
