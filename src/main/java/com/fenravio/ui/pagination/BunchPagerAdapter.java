package com.fenravio.ui.pagination;

import android.view.View;
import android.view.ViewGroup;

import com.fenravio.ui.R;
import com.fenravio.ui.util.ListAdapter;

import java.util.List;

/**
 * An adapter that uses a "bunch" of items for pagination.
 *
 * @param <T> The type of the items to place within the pager.
 */
public abstract class BunchPagerAdapter<T> extends GridPagerAdapter {

  /**
   * Keeping track of what bunch we're currently showing.  This caches the current rendered view, as well
   * as the "page" that the view represents.
   */
  private final class PageTracker extends GridPagerAdapter.PageTrackerBase {

    public PageTracker(final View view, final int size) {
      super(view, size);
    }

    /**
     * The page keeps its position while the paging size is unchanged; otherwise it must be recreated.
     */
    @Override
    public int getItemPosition() {
      return itemsPerPage == itemsPerPage() ?
          POSITION_UNCHANGED :
          POSITION_NONE;
    }
  }

  /**
   * The bunch of items.
   */
  private final Bunch<T> bunch;

  /**
   * @param items The list of items that we will eventually display across multiple paged views.
   */
  protected BunchPagerAdapter(List<T> items) {
    // The bunch keeps its own copy, so later changes to items do not reach the pager.
    bunch = new Bunch<T>(items);
  }

  /**
   * @return The tracker for the newly created page.
   */
  @Override
  public PageTracker instantiateItem(ViewGroup parent, int pageNumber) {
    // No empty message here: an empty list still gives one page, holding an empty grid.
    View grid = createGrid(parent, bunch.page(itemsPerPage(), pageNumber));
    return new PageTracker(grid, itemsPerPage());
  }

  /**
   * @return The list adapter for the given page items.
   */
  protected abstract ListAdapter<T> adapter(List<T> items);

  /**
   * Creates the grid in the parent group, with the items within it.
   */
  private View createGrid(ViewGroup group, List<T> items) {
    // The grid is attached to the pager container here, before its tracker is returned.
    View grid = createGrid(group.getContext(), adapter(items), R.id.bunch);
    group.addView(grid);
    return grid;
  }

  @Override
  public int getCount() {
    return bunch.pageCount(itemsPerPage());
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == ((PageTracker) object).view;
  }

  @Override
  public boolean isEmpty() {
    return bunch.isEmpty();
  }
}
