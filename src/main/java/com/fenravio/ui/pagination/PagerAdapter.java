package com.fenravio.ui.pagination;

/**
 * The pager adapter of the UI's pagers; the support library's does the work.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
