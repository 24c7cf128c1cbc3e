package com.fenravio.ui.pagination;

import android.support.v4.util.Pair;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of bunches.  That is, a set of lists, which are all paginated in a consistent way, and which need
 * to be visually represented.
 *
 * @param <T> The type of the items within the bunches.
 * @param <B> The type of bunch to hold in the list
 */
public class BunchList<T, B extends Bunch<T>> {

  private final List<B> bunches = new ArrayList<B>();

  /**
   * @return The bunch at the given index.
   */
  public B get(int index) {
    return bunches.get(index);
  }

  /**
   * Adds a new bunch.
   */
  public void add(B bunch) {
    bunches.add(bunch);
  }

  /**
   * @param newSize The new number of bunches to have.
   */
  public void truncate(int newSize) {
    // Drops every bunch from newSize onward. A newSize larger than the current size throws.
    bunches.subList(newSize, bunches.size()).clear();
  }

  /**
   * @return true if each bunch is empty, false otherwise.
   */
  public final boolean isEmpty() {
    for (B bunch: bunches()) {
      if (!bunch.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the bunch and specific page within that bunch for an index into the flattened collection of pages.
   */
  public Pair<B, Integer> forPage(int itemsPerPage, int page) {
    // Pages are numbered across bunches in list order. With bunches of 2 and 3 pages, page 3 maps
    // to the second bunch, page 1.
    int currentBase = 0;
    for (B bunch : bunches) {
      int pageCount = bunch.pageCount(itemsPerPage);
      if (page < currentBase + pageCount) {
        return Pair.create(bunch, page - currentBase);
      }
      currentBase += pageCount;
    }
    // Reached only when page is at or past the total page count.
    throw new IllegalArgumentException("nothing at page #" + page + " for " + itemsPerPage + " items per page");
  }

  /**
   * @return The total number of pages in this entire list, regardless of bunches.
   */
  public int pages(int itemsPerPage) {
    int result = 0;
    for (B bunch: bunches) {
      result += bunch.pageCount(itemsPerPage);
    }
    return result;
  }

  /**
   * @param bunchPredicate The test that the bunch must pass, in order for this paging lookup to succeed.
   * @return If the bunch matches, then the page that contains the first page within that bunch.  Otherwise, -1.
   */
  public int firstPage(int itemsPerPage, Predicate<B> bunchPredicate) {
    // Returns the global page where the first matching bunch starts. Any later matches are
    // ignored.
    int result = 0;
    for (B bunch: bunches) {
      if (bunchPredicate.apply(bunch)) {
        return result;
      }
      result += bunch.pageCount(itemsPerPage);
    }
    return -1;
  }

  /**
   * @return For a specified instantaneous page, the (page, pageCount) for the bunch within which it resides.
   */
  public Pair<Integer, Integer> bunchPaging(int itemsPerPage, int pageIndex) {
    Pair<B, Integer> bunchAndPage = forPage(itemsPerPage, pageIndex);
    // Returns (page within the bunch, page count of that bunch).
    return Pair.create(bunchAndPage.second, bunchAndPage.first.pageCount(itemsPerPage));
  }

  /**
   * @return The actual on-screen page number for a given bunch and page within that bunch.
   */
  public int currentPosition(int itemsPerPage, B bunchToFind, int pageInBunch) {
    int result = 0;
    for (B bunch: bunches) {
      // Matches by equals, so a bunch with the same items as an earlier one resolves to that
      // earlier bunch's position.
      if (bunch.equals(bunchToFind)) {
        return result + pageInBunch;
      }
      result += bunch.pageCount(itemsPerPage);
    }
    return -1;
  }

  /**
   * @return The bunches within this list.
   */
  Iterable<B> bunches() {
    return bunches;
  }
}
