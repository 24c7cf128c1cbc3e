package com.fenravio.ui.pagination;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.internal.util.Predicate;
import com.fenravio.ui.R;
import com.fenravio.ui.util.Consumer;
import com.fenravio.ui.util.EqualPredicate;
import com.fenravio.ui.util.UserPageChangeListener;

/**
 * A paged, horizontally-scrolling set of tabs that represent "bunches" of items.  Each bunch can have many
 * pages, and the pages are all laid out in a consistent way.  So, you're not actually showing bunches, just a
 * list of items that are "bunched" together.
 *
 * @param <T> The type of item within the bunch.
 * @param <B> The type of bunch, which contains the items.
 */
public class BunchListPaginatedView<T, B extends Bunch<T> & BunchExtra> extends PaginatedView<BunchListPagerAdapter<T, B>> {

  private LinearLayout tabBar;
  private HorizontalScrollView tabBarScrollView;
  private Consumer<B> onBunchSelected;

  /**
   * Selects a tab the user has clicked on.
   */
  private final View.OnClickListener tabClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The tag is the bunch stored in generateTabs. The predicate matches bunches equal to it.
      selectBunch(new EqualPredicate<B>((B) view.getTag(R.id.tagForBunch)), true);
    }
  };

  public BunchListPaginatedView(Context context) {
    this(context, null);
  }

  public BunchListPaginatedView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BunchListPaginatedView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    viewPager.addOnPageChangeListener(new UserPageChangeListener() {
      @Override
      protected void onUserPageSelected(int position) {
        if (onBunchSelected != null) {
          onBunchSelected.accept(adapter.bunch(position));
        }
      }
    });
  }

  public void setOnBunchSelected(Consumer<B> onBunchSelected) {
    this.onBunchSelected = onBunchSelected;
  }

  public void setTabBar(HorizontalScrollView tabBarScrollView) {
    this.tabBarScrollView = tabBarScrollView;
    // The scroll view's first child must be a LinearLayout; tabs are added to it.
    this.tabBar = (LinearLayout) tabBarScrollView.getChildAt(0);
    generateTabs();
  }

  @Override
  public void setAdapter(BunchListPagerAdapter<T, B> adapter) {
    super.setAdapter(adapter);
    generateTabs();
  }

  public void generateTabs() {
    // Adapter and tab bar may be set in either order. Tabs are built once both exist, and rebuilt
    // on each later call.
    if (adapter == null || tabBar == null) {
      // nothing to do here, return early.
      return;
    }
    // Removes the old tabs first so repeated calls do not duplicate them.
    tabBar.removeAllViews();
    for (B bunch : adapter.bunches()) {
      View tabView = bunch.tabView(tabBar);
      tabView.setTag(R.id.tagForBunch, bunch);
      tabView.setOnClickListener(tabClickListener);
      tabBar.addView(tabView);
    }
    // updatePageIndicators looks up the bunch of the current page, which throws when there are no
    // pages. It is skipped while every bunch is empty.
    if (!adapter.isEmpty()) {
      updatePageIndicators();
    }
  }

  /**
   * Tries to select the given bunch.  I.e., brings that bunch into view.
   *
   * @param bunchPredicate The test that we want our target to satisfy.
   * @return true if the selection was successful or deferred, false when no matching bunch was found.
   */
  public boolean selectBunch(final Predicate<B> bunchPredicate, final boolean smoothScroll) {
    boolean result;
    // rows and columns stay 1 until setGridSize measures the pager. Until then, page numbers do
    // not match the real layout, so selection waits for the next data-set change, which
    // setGridSize sends.
    if (adapter.itemsPerPage() == 1) {
      // Retry once the adapter reports a change, then stop observing
      adapter.registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {
          selectBunch(bunchPredicate, smoothScroll);
          // Unregisters after the first change. If the page size is still 1, the retry registers a
          // fresh observer.
          adapter.unregisterDataSetObserver(this);
        }
      });
      result = true;
    } else {
      int page = adapter.firstPage(bunchPredicate);
      if (page == -1) {
        result = false;
      } else {
        viewPager.setCurrentItem(page, smoothScroll);
        result = true;
      }
    }
    return result;
  }

  /**
   * @return The currently selected bunch.
   */
  public B currentBunch() {
    return adapter.bunch(viewPager.getCurrentItem());
  }

  /**
   * Updates tabs and updates the pager selected bunch.
   */
  @Override
  protected void updatePageIndicators() {
    int currentPage = viewPager.getCurrentItem();
    B activeBunch = adapter.bunch(currentPage);
    for (int i = 0; i < tabBar.getChildCount(); i++) {
      View tabView = tabBar.getChildAt(i);
      boolean selected = activeBunch.equals(tabView.getTag(R.id.tagForBunch));
      tabView.setSelected(selected);
      if (selected) {
        scrollToTab(tabView);
      }
    }

    Pair<Integer, Integer> paging = adapter.bunchPaging(currentPage);
    pageIndicator.setState(paging.first, paging.second);
  }

  /**
   * After selecting a page, scroll to show it if we cannot currently see it.
   */
  private void scrollToTab(View tabView) {
    int tabStart = tabView.getLeft();
    int tabEnd = tabStart + tabView.getWidth();
    // A tab cut off on the left is scrolled so its start meets the left edge. One cut off on the
    // right is scrolled so its end meets the right edge. Example: tab 300..400, scroll 0, width
    // 350 scrolls by 50. Fully visible tabs do not move.
    if (tabStart < tabBarScrollView.getScrollX()) {
      tabBarScrollView.smoothScrollBy(tabStart - tabBarScrollView.getScrollX(), 0);
    } else if (tabEnd > tabBarScrollView.getScrollX() + tabBarScrollView.getWidth()){
      tabBarScrollView.smoothScrollBy(tabEnd - tabBarScrollView.getScrollX() - tabBarScrollView.getWidth(), 0);
    }
  }
}
