/*
 * Sorts the available packs into two bunches for a pager: packs not in the user's list and packs
 * already in it. setPacks rebuilds both bunches and notifies the pager. The base class then pages
 * them, and adapter builds each page's grid with the shared selection callback.
 */
package com.fenravio.ui.packs;

import android.content.Context;

import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.BunchListPagerAdapter;
import com.fenravio.ui.util.Consumer;
import com.fenravio.util.Android;

import java.util.ArrayList;
import java.util.List;

/**
 * For showing pack thumbnails, grouped into bunches.
 */
public class PackListPagerAdapter extends BunchListPagerAdapter<Pack, BunchOfPack> {

  private final Consumer<PackSelectionMessage> onPackSelected;

  public PackListPagerAdapter(Consumer<PackSelectionMessage> onPackSelected) {
    this.onPackSelected = onPackSelected;
    setSpacingDimension(R.dimen.fenravio_pack_tile_divider);
  }

  @Override
  protected PackGridAdapter adapter(List<Pack> pagePacks, BunchOfPack bunch) {
    return new PackGridAdapter(pagePacks, onPackSelected, bunch.userPacks);
  }

  @Override
  protected int itemWidth(Context context) {
    return Android.pixelSize(context, R.dimen.fenravio_pack_tile_width);
  }

  // override default behaviour, which is square
  @Override
  protected int itemHeight(Context context) {
    // A tile is the sticker image, with its margin above and below, plus the text row.
    return Android.pixelSize(context, R.dimen.fenravio_sticker_size) +
        2 * Android.pixelSize(context, R.dimen.fenravio_pack_tile_image_margin) +
        Android.pixelSize(context, R.dimen.fenravio_pack_tile_text_height);
  }

  public void setPacks(List<Pack> availablePacks, UserStickerPacks userStickerPacks) {
    // Split into two categories: new packs, and packs from the user list
    List<Pack> newPacks = new ArrayList<>();
    List<Pack> myPacks = new ArrayList<>();
    for (Pack pack: availablePacks) {
      if (userStickerPacks.contain(pack)) {
        myPacks.add(pack);
      } else {
        newPacks.add(pack);
      }
    }

    // Clearing first keeps exactly two bunches, with new packs before my packs, so new packs take
    // the lowest page numbers.
    bunches.truncate(0);
    bunches.add(new BunchOfPack(newPacks, R.string.fenravio_pack_list_new_empty, R.string.fenravio_pack_list_new, false, R.id.new_packs_tab));
    bunches.add(new BunchOfPack(myPacks, R.string.fenravio_pack_list_my_empty, R.string.fenravio_pack_list_my, true, R.id.my_packs_tab));

    // Pages whose bunch or items changed are then rebuilt.
    notifyDataSetChanged();
  }
}
