/*
 * Combines a pager and a page indicator, stacked vertically, and keeps the adapter's grid size in
 * step with the pager's size. Setting an adapter and every layout change both post the same
 * grid-size task to the view's message queue. When the adapter's setGridSize returns true and the
 * adapter has items, the task calls updatePageIndicators. Subclasses implement
 * updatePageIndicators, which also runs on every page selection.
 */
package com.fenravio.ui.pagination;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenravio.ui.R;

/** Extend this view for to implement a view with a pager and page indicators. */
public abstract class PaginatedView<Adapter extends GridPagerAdapter> extends LinearLayout implements View.OnLayoutChangeListener {
  /**
   * One shared instance is posted by both setAdapter and onLayoutChange, so each post reruns the
   * same check. It does nothing while no adapter is set, and it leaves the indicators alone when
   * the adapter is empty.
   */
  private final Runnable computeGridSize = new Runnable() {
    @Override
    public void run() {
      if (adapter != null
          && adapter.setGridSize(viewPager)
          && !adapter.isEmpty())
        updatePageIndicators();
    }
  };

  protected final LaxViewPager viewPager;
  protected final PageIndicator pageIndicator;
  protected Adapter adapter;

  protected PaginatedView(final Context context) {
    this(context, null);
  }

  protected PaginatedView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  protected PaginatedView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setOrientation(VERTICAL);
    inflate(getContext(), R.layout.bunch_paginated_view, this);

    // The view listens to its own layout changes so that any resize causes the grid size to be
    // recomputed.
    addOnLayoutChangeListener(this);

    pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
    viewPager = (LaxViewPager) findViewById(R.id.view_pager);

    // Implement OnPageChangeListener to update indicators
    viewPager.addOnPageChangeListener(new LaxViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(final int position) {
        updatePageIndicators();
      }
    });
  }

  /**
   * {@code @CallSuper}
   *
   * @param adapter The requested adapter.
   */
  @CallSuper
  public void setAdapter(final Adapter adapter) {
    this.adapter = adapter;
    viewPager.setAdapter(adapter);
    // The task is posted rather than run here, so setGridSize reads the pager on a later turn of
    // the UI queue. Overriders must call super, or the adapter is never installed and this step is
    // lost.
    post(computeGridSize);
  }

  @Override
  public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
    post(computeGridSize);
  }

  public void hidePageIndicators() {
    pageIndicator.setVisibility(GONE);
  }

  protected abstract void updatePageIndicators();
}
