package com.fenravio.ui.pagination;

import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenravio.ui.R;
import com.fenravio.ui.util.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A view pager adapter for a bunch of lists of items.
 *
 * @param <T> The item type.
 */
public abstract class BunchListPagerAdapter<T, B extends Bunch<T> & BunchExtra> extends GridPagerAdapter {

  protected final BunchList<T, B> bunches = new BunchList<T, B>();

  @Override
  public final PageTracker instantiateItem(ViewGroup container, int pageNumber) {
    Pair<B, Integer> bunchAndPage = forPage(pageNumber);
    List<T> items = bunchAndPage.first.page(itemsPerPage(), bunchAndPage.second);

    View grid;
    // Only an empty bunch yields an empty page. Every other page holds at least one item, so the
    // empty message replaces the grid only there.
    if (items.isEmpty()) {
      grid = emptyPage(container, bunchAndPage.first);
    } else {
      grid = createGrid(container.getContext(), adapter(items, bunchAndPage.first), R.id.bunch_list);
    }

    container.addView(grid);

    // Stores the bunch and the page within it, not the global index, so the position can be
    // recomputed after bunches or the grid size change.
    return new PageTracker(grid, itemsPerPage(), bunchAndPage.first, bunchAndPage.second, new ArrayList<T>(items));
  }

  private View emptyPage(ViewGroup container, B bunch) {
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    TextView emptyMessage = (TextView) inflater.inflate(R.layout.fenravio_pagination_empty_page, container, false);
    emptyMessage.setText(bunch.emptyPageMessage());
    return emptyMessage;
  }

  /**
   * @param bunch The bunch to create a list view adapter for.
   * @return The correct list view based on the given bunch of items.
   */
  protected abstract ListAdapter<T> adapter(List<T> items, B bunch);

  @Override
  public final int getCount() {
    return bunches.pages(itemsPerPage());
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    // The object is always the PageTracker returned by instantiateItem.
    return view == ((PageTracker) object).view;
  }

  @Override
  public boolean isEmpty() {
    return bunches.isEmpty();
  }

  /**
   * @return The bunch and page number within that bunch, for an instantaneous "page" number.
   */
  private Pair<B, Integer> forPage(int page) {
    return bunches.forPage(itemsPerPage(), page);
  }

  /**
   * @return The bunch at the given page.
   */
  public final B bunch(int page) {
    return forPage(page).first;
  }

  /**
   * @param bunchPredicate The test that the bunch must pass, in order for this paging lookup to succeed.
   * @return If the bunch matches, then the page that contains the first page within that bunch.  Otherwise, -1.
   */
  public final int firstPage(Predicate<B> bunchPredicate) {
    return bunches.firstPage(itemsPerPage(), bunchPredicate);
  }

  /**
   * The return value here relates to the pages that indicate the relative position of the current view within
   * its bunch.
   *
   * @return The instantaneous page versus bunch-specific pages.
   */
  public final Pair<Integer, Integer> bunchPaging(int page) {
    // Short circuit for single pages
    return itemsPerPage() == 1 ?
        Pair.create(1, 1) :
        bunches.bunchPaging(itemsPerPage(), page);
  }

  Iterable<B> bunches() {
    return bunches.bunches();
  }

  /**
   * Keeping track of what bunch we're currently showing.  This caches the current rendered view, as well
   * as the "page" that the view represents.  This includes not only which bunch, but which page within
   * that bunch.
   *
   * Note that this version of the {@link BunchPagerAdapter.PageTracker} has its position broken out as bunch
   * and page within that bunch.  This is so that it can handle "last page" issues when the underlying bunch
   * content changes.
   */
  private final class PageTracker extends GridPagerAdapter.PageTrackerBase {

    /**
     * The bunch containing this page.
     */
    private final B bunch;

    /**
     * The page within that bunch.
     */
    private final int bunchPage;

    /**
     * The items the page was built with.
     */
    private final List<T> items;

    private PageTracker(View view, int itemsPerPage, B bunch, int bunchPage, List<T> items) {
      super(view, itemsPerPage);
      this.bunch = bunch;
      this.bunchPage = bunchPage;
      this.items = items;
    }

    /**
     * Shenanigans, in order to handle fractured bunches.  Say we have the following list:
     *
     * 0a 0b 0c 1a 1b 1c 2a 2b 2c
     *
     * The last page (2c) exists in 3 contexts: by itself, 2c . (single item paging) plus with each
     * bunch (2b 2c . (triple item paging)).  In each of those contexts, the indexes of all of the relevant
     * pages change.
     */
    @Override
    public int getItemPosition() {
      int result = POSITION_NONE;
      // A tracker made under another page size covers different items, so it keeps the default of
      // POSITION_NONE, the value that marks a page for recreation.
      if (itemsPerPage == itemsPerPage()) {
        result = bunches.currentPosition(itemsPerPage(), bunch, bunchPage);
        // currentPosition gives -1 when the bunch is no longer in the list, and a bunch whose items
        // changed in place no longer matches what the page shows. Neither may be passed on as is,
        // so it becomes POSITION_NONE and the page is rebuilt.
        if (result == -1 || bunchPage >= bunch.pageCount(itemsPerPage) || !items.equals(bunch.page(itemsPerPage, bunchPage))) {
          result = POSITION_NONE;
        }
      }
      return result;
    }
  }
}
