/*
 * Turns the horizontal pager into a vertical one with a page transformer. Only where the pages are
 * placed changes; touch is still handled by LaxViewPager as before.
 */
package com.fenravio.ui.pagination;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A LaxViewPager whose pages follow each other from top to bottom.
 */
public class VerticalViewPager extends LaxViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing false keeps the normal drawing order of the children.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undoes the horizontal offset and moves the page down by as many heights.
                page.setTranslationX(-position * page.getWidth());
                // At position 1 with a height of 500, the next page moves 500 px down while the X
                // translation cancels its sideways shift.
                page.setTranslationY(position * page.getHeight());
            }
        });
    }
}
