package com.fenravio.ui.pagination;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenravio.ui.R;

/**
 * A view that shows the current page as one selected dot among one dot per page.
 */
public final class PageIndicator extends LinearLayout {

  public PageIndicator(Context context) {
    this(context, null);
  }

  public PageIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);

    if (isInEditMode()) {
      // In the layout editor, shows the second of four dots as a preview.
      setState(1, 4);
    }
  }

  /**
   * Select the given number.  All numbers are ZERO-based.
   *
   * @param pageIndex The index of the active tab.
   * @param pageCount The total number of tabs.
   */
  public void setState(int pageIndex, int pageCount) {
    // A view hidden as GONE from outside stays GONE: setState never changes that.
    if (getVisibility() == View.GONE) {
      return;
    }

    // Only show dots if there's more than one page
    setVisibility(pageCount < 2 ? INVISIBLE : VISIBLE);

    // Too many dots.
    for (int i = getChildCount(); i > pageCount; i--) {
      // Dots are interchangeable, so removing from the front is enough.
      removeViewAt(0);
    }

    // Not enough dots
    for (int i = getChildCount(); i < pageCount; i++) {
      // Inflating with this as root attaches each new dot directly.
      inflate(getContext(), R.layout.fenravio_page_indicator, this);
    }

    // Update active state.
    for (int i = 0; i < getChildCount(); i++) {
      // A pageIndex outside 0..pageCount-1 leaves every dot unselected.
      getChildAt(i).setSelected(i == pageIndex);
    }
  }
}
