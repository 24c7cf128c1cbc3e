/*
 * Separates user page changes from programmatic ones by remembering the last scroll state.
 */
package com.fenravio.ui.util;

import android.support.v4.view.ViewPager;

/**
 * Reports only the page changes the user caused: a swipe, or a selection that scrolls smoothly
 * (a tab click). A selection made without scrolling (setCurrentItem(page, false)) is not reported.
 */
public abstract class UserPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageSelected(int position) {
        // The filter relies on ViewPager moving the state off idle before it reports a dragged or
        // smooth selection; an instant selection arrives while the state is still idle.
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            onUserPageSelected(position);
        }
    }

    protected abstract void onUserPageSelected(int position);
}
