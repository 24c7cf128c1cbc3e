/*
 * Base for sticker bunches shown in the picker, each with an origin string and an empty-page
 * message resource. Its tab view is inflated from a shared layout, and subclasses fill in the logo
 * image. Equality and hashing add the origin and message to the item-based identity of the parent
 * bunch. A message of 0 marks a bunch that should have no pages at all while it is empty.
 */
package com.fenravio.ui.picker;

import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.Bunch;
import com.fenravio.ui.pagination.BunchExtra;

import java.util.Arrays;
import java.util.List;

public abstract class BunchOfSticker extends Bunch<Sticker> implements BunchExtra {
  private final int emptyPageMessage;
  public final String origin;

  protected BunchOfSticker(final List<Sticker> items, final String origin, @StringRes final int emptyPageMessage) {
    super(items);
    this.origin = origin;
    this.emptyPageMessage = emptyPageMessage;
  }

  @Override
  public int emptyPageMessage() {
    return emptyPageMessage;
  }

  @Override
  public View tabView(final ViewGroup parent) {
    final View imageButtonContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_tab, parent, false);
    setTabViewImage((ImageView) imageButtonContainer.findViewById(R.id.pack_logo));
    return imageButtonContainer;
  }

  protected abstract void setTabViewImage(ImageView tabIcon);

  @Override
  public boolean equals(final Object o) {
    boolean result = false;

    // The cast is reached only when the parent's equals returns true, so the parent check must
    // reject objects of other types first.
    if (super.equals(o)) {
      final BunchOfSticker that = (BunchOfSticker) o;
      result = origin.equals(that.origin)
          && emptyPageMessage == that.emptyPageMessage;
    }

    return result;
  }

  @Override
  public int hashCode() {
    // The hash includes the items, origin and message, so two bunches that are equal under equals
    // also hash alike whenever the parent compares by items.
    return Arrays.hashCode(new Object[]{items(), origin, emptyPageMessage});
  }

  @Override
  public int pageCount(final int itemsPerPage) {
    // With no empty message and no stickers the bunch takes 0 pages, so it takes no space in the
    // pager; for example, the suggestions bunch with an empty list. In every other case the
    // parent's count applies.
    return emptyPageMessage == 0 && isEmpty() ? 0 : super.pageCount(itemsPerPage);
  }
}
