/*
 * A ViewPager with two switches, both on by default, that are checked before the normal paging
 * logic handles a touch.
 */
package com.fenravio.ui.pagination;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off: without lax it takes no gesture from its
 * children, without touch it ignores touches itself. Pages then change only from code.
 */
public class LaxViewPager extends ViewPager {

    private boolean lax = true;
    private boolean touchEnabled = true;

    public LaxViewPager(Context context) {
        super(context);
    }

    public LaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLax(boolean lax) {
        this.lax = lax;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits: with lax off, the pager never intercepts, so a drag that starts on a
        // child is never turned into a swipe.
        return lax && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off, false is returned and the event is left unconsumed.
        return touchEnabled && super.onTouchEvent(event);
    }
}
