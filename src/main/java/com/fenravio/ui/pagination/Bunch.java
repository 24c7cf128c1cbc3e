package com.fenravio.ui.pagination;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, paged but not visually.  Remember: one of these is made up of many pages.  Changing
 * the size of the pages that are displayed will affect the number of pages in this bunch.
 *
 * @param <T> Item type.
 */
public class Bunch<T> {

  private final List<T> items;

  public Bunch(List<T> items) {
    // Copies the caller's list, so later changes to it do not alter the paging.
    this.items = new ArrayList<T>(items);
  }

  public void setItems(List<T> items) {
    this.items.clear();
    this.items.addAll(items);
  }

  /**
   * @return The number of pages (not items) within this bunch.
   */
  public int pageCount(int itemsPerPage) {
    // An empty bunch still counts as one page, so it can show its empty message.
    int count = 1;
    int size = items.size();
    if (size != 0) {
      // Rounds up: 10 items at 4 per page gives 2 + 1 = 3 pages.
      count = size / itemsPerPage + (size % itemsPerPage == 0 ? 0 : 1);
    }
    return count;
  }

  /**
   * @return The individual items within the described page.
   */
  public List<T> page(int itemsPerPage, int page) {
    int pageCount = pageCount(itemsPerPage);
    if (page >= pageCount) {
      throw new IllegalArgumentException("Page index " + page + " must be < " + pageCount);
    }

    // The last page may be short: page 2 of 10 items at 4 per page covers items 8 and 9. On an
    // empty bunch, page 0 is an empty list. The result is a view backed by items, so setItems
    // changes what earlier pages hold.
    return items.subList(page * itemsPerPage, Math.min(items.size(), (page + 1) * itemsPerPage));
  }

  /**
   * @return true if this has no items.
   */
  public final boolean isEmpty() {
    return items.isEmpty();
  }

  /**
   * @return The list of items, for debug output.
   */
  @Override
  public String toString() {
    return items.toString();
  }

  /**
   * @return The underlying list of items, for iteration only.
   */
  protected final Iterable<T> items() {
    return items;
  }

  @Override
  public boolean equals(Object o) {
    boolean result;
    if (o == this) {
      result = true;
    } else if (o == null || !o.getClass().equals(getClass())) {
      result = false;
    } else {
      Bunch<?> b = (Bunch<?>) o;
      result = items.equals(b.items);
    }
    return result;
  }

  @Override
  public int hashCode() {
    return items.hashCode();
  }
}
