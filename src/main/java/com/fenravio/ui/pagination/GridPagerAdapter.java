package com.fenravio.ui.pagination;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.fenravio.ui.R;
import com.fenravio.util.Android;

/**
 * A base class for adapters that are associated with GridViews, as part of a ViewPager of paged grid views.
 */
public abstract class GridPagerAdapter extends PagerAdapter {

  /**
   * The abstract base class for managing extra attributes of the view that we create, and
   * its associated position within the pager.
   */
  protected abstract class PageTrackerBase {

    public final View view;
    protected final int itemsPerPage;
    private final int columns = GridPagerAdapter.this.columns;
    private final int verticalSpacing = GridPagerAdapter.this.verticalSpacing;

    /**
     * Records the page size in use when the page was built, so a later size change can be
     * detected.
     */
    public PageTrackerBase(View view, int itemsPerPage) {
      this.view = view;
      this.itemsPerPage = itemsPerPage;
    }

    /**
     * Lets sub classes modify the position of a page if paging size has changed.  This method is invoked
     * from {@link GridPagerAdapter#getItemPosition(Object)}.
     */
    public abstract int getItemPosition();
  }

  @DimenRes
  private int spacingDimension;

  /**
   * How many columns to display in the grid.
   */
  private int columns = 1;

  /**
   * How many rows to display in the grid.
   */
  private int rows = 1;

  /**
   * Vertical spacing between rows.  -1 means the default spacing dimension is used.
   */
  private int verticalSpacing = -1;

  public final void setSpacingDimension(@DimenRes int spacingDimension) {
    this.spacingDimension = spacingDimension;
  }

  /**
   * @return the horizontal spacing between grid cells in pixels
   */
  private int spacing(Context context) {
    return Android.pixelSize(context, spacingDimension);
  }

  /**
   * @return the vertical spacing between grid cells in pixels.  This may be greater than {@link #spacing(Context)},
   * when we have symmetric vertical spacing.
   */
  private int verticalSpacing(Context context) {
    return verticalSpacing == -1 ? spacing(context) : verticalSpacing;
  }

  @Override
  public abstract PageTrackerBase instantiateItem(ViewGroup container, int position);

  /**
   * @return The number of items that can be visualized at a time.
   */
  protected final int itemsPerPage() {
    // Before the first setGridSize, every page holds one item.
    return rows * columns;
  }

  /**
   * Creates a grid with a given id.
   */
  protected final View createGrid(Context context, ListAdapter adapter, @IdRes int id) {
    GridView grid = new GridView(context) {
      @Override
      public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false for moves leaves drag handling to the child views instead of the grid
        // taking the gesture.
        if (event.getAction() != MotionEvent.ACTION_MOVE){
          return super.onInterceptTouchEvent(event);
        } else {
          // Move events are never intercepted.
          return false;
        }
      }
    };

    grid.setNumColumns(columns);

    int spacing = spacing(context);
    int verticalSpacing = verticalSpacing(context);

    grid.setHorizontalSpacing(spacing);
    grid.setVerticalSpacing(verticalSpacing);
    // Padding equal to the spacing gives the outer edges the same gap as between cells.
    grid.setPadding(spacing, verticalSpacing, spacing, verticalSpacing);
    grid.setAdapter(adapter);
    grid.setId(id);

    return grid;
  }

  /**
   * @return The individual widths to employ for each item.  Each different type of grid sets this.
   */
  protected abstract int itemWidth(Context context);

  /**
   * @return The height of items, which defaults to {@link #itemWidth(Context)}.  This can be overridden where
   * tiles are non-square.
   */
  protected int itemHeight(Context context) {
    return itemWidth(context);
  }

  /**
   * Adjusts grid size, and returns true when pages need to be redrawn.
   */
  public final boolean setGridSize(LaxViewPager pagedView) {
    int spacing = spacing(pagedView.getContext());
    int itemHeight = itemHeight(pagedView.getContext());
    int itemWidth = itemWidth(pagedView.getContext());
    int height = pagedView.getHeight();
    int width = pagedView.getWidth();
    // n rows fit when n * itemHeight + (n + 1) * spacing fits the height. Height 500, item 100,
    // spacing 10: 490 / 110 = 4 rows. The result is at least 1, even at height 0.
    int newRows = Math.max(1, (height - spacing) / (itemHeight + spacing));
    int newColumns = Math.max(1, (width - spacing) / (itemWidth + spacing));

    // Add equal symmetric vertical padding, within limits
    int newVerticalSpacing = Math.max(spacing, (height -newRows * itemHeight) / (newRows + 1));

    boolean change =
        newRows != rows ||
        newColumns != columns ||
        newVerticalSpacing != verticalSpacing;
    if (change) {
      rows = newRows;
      columns = newColumns;
      verticalSpacing = newVerticalSpacing;
      // Notifies only on a real change. Pages built with another size, columns or row spacing are
      // then rebuilt.
      notifyDataSetChanged();
    }
    return change;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    View view = ((PageTrackerBase) object).view;
    container.removeView(view);
    // Stops image loads for the removed page's views.
    glideClear(view);
  }

  /**
   * Clears Glide loads on every descendant view tagged with the Glide tag.
   */
  private void glideClear(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup children = (ViewGroup) view;
      for (int i = 0; i < children.getChildCount(); i++) {
        View child = children.getChildAt(i);
        // Recurses before checking the tag, so nested tagged views are cleared too. The root view
        // itself is never checked.
        glideClear(child);
        if (child.getTag(R.id.glideTag) != null) {
          Glide.clear(child);
        }
      }
    }
  }

  /**
   * @return If this pager set is empty
   */
  public abstract boolean isEmpty();

  @Override
  public int getItemPosition(Object object) {
    PageTrackerBase tracker = (PageTrackerBase) object;
    // A page built with other columns or row spacing is rebuilt, even when it holds as many items.
    return tracker.columns != columns || tracker.verticalSpacing != verticalSpacing ? POSITION_NONE : tracker.getItemPosition();
  }
}
