package com.fenravio.ui.picker;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.picker.gifmodes.Mode;
import com.fenravio.util.Android;

import java.util.HashMap;
import java.util.List;

/**
 * Shows GIFs in a horizontally scrolling staggered grid under a bar of mode tabs: recent, popular,
 * channel and mood. The current mode and a sub-mode for each mode are restored from and saved to
 * PickerPreferences. Choosing a tab or a sub-mode goes through setModeSubMode, then updateButtons,
 * which asks the mode's helper to restyle every tab and to install an adapter. That helper calls
 * back into setAdapter, or into setMessage, which swaps the grid for a text view.
 */
public class GifPickerView extends SubPickerView {

  public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    SpacesItemDecoration(int space) {
      this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
      // Spacing goes only on the right and bottom edges of each item, so the gaps come from one
      // side of each cell.
      outRect.right = space;
      outRect.bottom = space;
    }
  }

  private Mode mode = Mode.RECENT;

  private HashMap<Mode, String> subModes = new HashMap<>();


  private StaggeredGridLayoutManager layoutManager;

  private RecyclerView gifs;
  private TextView empty;
  private ViewGroup tabBar;

  /**
   * Tab buttons carry their Mode as a tag, so one listener serves them all. Passing a null sub
   * keeps the mode's stored sub-mode.
   */
  private OnClickListener modeClickListener = new OnClickListener() {
    @Override
    public void onClick(View view) {
      setModeSubMode((Mode) view.getTag(R.id.tagForMode), null);
    }
  };

    public GifPickerView(final Context context)
  {
    this(context, null);
  }
  public GifPickerView(final Context context, final AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public GifPickerView(final Context context, final AttributeSet attrs, final int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    gifs = (RecyclerView) findViewById(R.id.gifs);
    layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
    layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
    gifs.setLayoutManager(layoutManager);
    gifs.addItemDecoration(new SpacesItemDecoration(Android.pixelSize(getContext(), R.dimen.fenravio_gif_padding)));
    empty = (TextView) findViewById(android.R.id.empty);

    tabBar = (ViewGroup) findViewById(R.id.fenravio_tab_bar);

    addTabButton(Mode.RECENT);
    addTabButton(Mode.POPULAR);
    addTabButton(Mode.CHANNEL);
    addTabButton(Mode.MOOD);

    // Every Mode gets an entry, falling back to its default sub-mode. This lets later lookups of
    // subModes.get assume the key is present.
    for (Mode mode: Mode.values()) {
      subModes.put(mode, preferences.getSelectedGifOriginSub(mode.originBase(), mode.defaultSubMode));
    }

    // The restore and layout hooks are skipped in edit mode, since they read stored preferences.
    if (!isInEditMode()) {
      setModeSubMode(Mode.ofOrigin(preferences.selectedGifOrigin()), null);

      // One row of gifs per available gif height
      addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // Rows equal floor(height / gif size), at least 1. For example, 350 px tall with 100 px
          // gifs gives 3 rows.
          layoutManager.setSpanCount(Math.max(1, (int) Math.floor((float) (bottom - top) / Android.pixelSize(getContext(), R.dimen.fenravio_gif_size))));
        }
      });
    }
  }

  private void addTabButton(Mode mode) {
    View button = mode.helper.loadButton(getContext(), tabBar, this);
    button.setTag(R.id.tagForMode, mode);
    // Buttons that are already clickable after loadButton keep their own listener, and only the
    // rest get the shared mode listener.
    if (!button.isClickable()) {
      button.setOnClickListener(modeClickListener);
    }

    tabBar.addView(button);
  }

  @Override
  public String getCurrentOrigin() {
    return mode.origin(subModes.get(mode));
  }

  @Override
  public void updateRecent(List<Sticker> recents) {
    // The recents list is ignored and the helper reloads with a null sub. This happens only while
    // the recent tab is shown.
    if (mode == Mode.RECENT) {
      mode.helper.setAdapter(mode, null, this);
    }
  }

  public void refresh() {
    mode.helper.setAdapter(mode, subModes.get(mode), this);
  }

  public void setModeSubMode(Mode mode, String sub) {
    // A null mode keeps the current mode, so a caller can change only the sub-mode. Each non-null
    // value is saved to preferences at once.
    if (mode != null) {
      this.mode = mode;

      preferences.selectedGifOrigin(mode.originBase());
    }
    if (sub != null) {
      subModes.put(this.mode, sub);

      preferences.setSelectedGifOriginSub(this.mode.originBase(), sub);
    }

    updateButtons();
  }

  private void updateButtons() {
    FenravioLog.d("updateButtons " + mode + " - " + subModes);
    for (int i = 0; i < tabBar.getChildCount(); i++) {
      View child = tabBar.getChildAt(i);
      // This local shadows the field. It is each tab's own mode, while this.mode is the selected
      // one each button compares against.
      Mode mode = (Mode) child.getTag(R.id.tagForMode);

      mode.helper.updateButton(this.mode, subModes.get(mode), child);
    }

    // After the loop, mode again refers to the selected field, so the adapter is set for the
    // current mode and its sub-mode.
    mode.helper.setAdapter(this.mode, subModes.get(mode), this);
  }

  public void setAdapter(RecyclerView.Adapter adapter) {
    adapter.setHasStableIds(true);
    gifs.setAdapter(adapter);
    gifs.getLayoutManager().onDetachedFromWindow(gifs, null);
    gifs.setVisibility(VISIBLE);
    empty.setVisibility(GONE);
  }


  public void setMessage(@StringRes int message) {
    setMessage(getContext().getString(message));
  }

  public void setMessage(String message) {
    empty.setText(message);
    gifs.setVisibility(GONE);
    empty.setVisibility(VISIBLE);
  }
}
