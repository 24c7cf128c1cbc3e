package com.fenravio.ui.pagination;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scrollable view that can be paged, and which has indicators for page status.
 */
public class BunchPaginatedView extends PaginatedView<BunchPagerAdapter<?>> {

  public BunchPaginatedView(Context context) {
    super(context);
  }

  public BunchPaginatedView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BunchPaginatedView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void updatePageIndicators() {
    // Passes the zero-based current page and the total count. A single page hides the dots.
    pageIndicator.setState(viewPager.getCurrentItem(), adapter.getCount());
  }
}
