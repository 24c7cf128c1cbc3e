/*
 * A built-in sticker bunch, such as suggestions, recent or popular, that starts empty and is
 * filled later. Its tab carries a fixed view id and a drawable icon.
 */
package com.fenravio.ui.picker;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenravio.library.api.model.Sticker;

import java.util.Collections;

public class PredefinedBunchOfSticker extends BunchOfSticker {
  private final int tabImage;
  private final int tabId;

  public PredefinedBunchOfSticker(String origin, @StringRes final int emptyPageMessage, @DrawableRes final int tabImage, @IdRes int tabId) {
    super(Collections.<Sticker>emptyList(), origin, emptyPageMessage);
    this.tabImage = tabImage;
    this.tabId = tabId;
  }

  @Override
  public View tabView(final ViewGroup parent) {
    final View tabView = super.tabView(parent);
    // The fixed id lets this tab be found again among the tabs after they are rebuilt.
    tabView.setId(tabId);
    return tabView;
  }

  @Override
  protected void setTabViewImage(final ImageView tabIcon) {
    // Only bunches without an empty message hide their icon while empty, which matches
    // BunchOfSticker giving them 0 pages. Bunches with a message always show the icon.
    if (emptyPageMessage() == 0) {
      tabIcon.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
    }
    tabIcon.setImageResource(tabImage);
  }
}
