/*
 * Adapts a Pack to a sticker bunch, using the pack's stickers, an origin derived from the pack,
 * and a nonzero empty message. Its tab icon is the pack logo, loaded at small size.
 */
package com.fenravio.ui.picker;

import android.widget.ImageView;

import com.fenravio.library.Fenravio;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.Pack;
import com.fenravio.ui.R;

public class PackBunchOfSticker extends BunchOfSticker {
  private final Pack pack;

  public PackBunchOfSticker(final Pack pack) {
    super(pack.stickers, InsertionOrigin.forPack(pack), R.string.fenravio_empty_stickers);
    this.pack = pack;
  }

  @Override
  protected void setTabViewImage(final ImageView tabIcon) {
    Fenravio.get().loadPackLogoAsset(pack, tabIcon, StickerSize.SMALL, null, true);
  }
}
