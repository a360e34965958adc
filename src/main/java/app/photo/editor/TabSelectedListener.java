/*
 * Keeps the LibraryActivity's view pager in step with its tab layout. Selecting a tab moves the
 * pager to the page at that tab's position.
 */
package app.photo.editor;

import com.google.android.material.tabs.TabLayout;

import ellezo.com.phocus.LibraryActivity;

/**
 * Shows the page of the tab the user picks.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final LibraryActivity activity;

    public TabSelectedListener(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Unselecting and reselecting a tab change nothing.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
