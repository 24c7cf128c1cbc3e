package com.fenravio.ui.pagination;

import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds a little bit of extra information to a bunch of items, to make it shareable with various
 * adapters and such.
 */
public interface BunchExtra {

  /**
   * The message to display when this page has no items.
   */
  @StringRes
  int emptyPageMessage();

  /**
   * The tab view for this bunch, to be rendered in some other way.
   * @param parent The parent group that we should be contained within.
   */
  View tabView(ViewGroup parent);
}
