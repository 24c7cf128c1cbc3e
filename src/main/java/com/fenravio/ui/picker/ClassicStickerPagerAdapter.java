/*
 * Builds the classic sticker pager from three fixed bunches, suggestions, recent and popular, at
 * indices 0, 1 and 2, followed by one bunch per user pack. Each setter replaces one bunch's items
 * by its fixed index and then calls notifyDataSetChanged so the pager redraws.
 */
package com.fenravio.ui.picker;

import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.ui.R;

import java.util.Collections;
import java.util.List;

/** An adapter providing the suggestions, recent and popular bunches, followed by the user packs. */
public final class ClassicStickerPagerAdapter extends StickerPagerAdapter {

  ClassicStickerPagerAdapter() {
    // Suggestions pass 0 as the empty message, so while empty this bunch has no pages and its tab
    // icon is hidden. Recent and popular show a message instead.
    bunches.add(new PredefinedBunchOfSticker(InsertionOrigin.Name.suggestions.name(), 0, R.drawable.suggestion, R.id.suggestions_tab));
    bunches.add(new PredefinedBunchOfSticker(InsertionOrigin.Name.recent.name(), R.string.fenravio_empty_stickers_history, R.drawable.recent_off, R.id.recent_tab));
    bunches.add(new PredefinedBunchOfSticker(InsertionOrigin.Name.popular.name(), R.string.fenravio_empty_stickers_popular, R.drawable.popular_off, R.id.popular_tab));
  }

  public void setUserPacks(final List<UserPack> packs) {
    // The 3 kept here equals the number of predefined bunches added in the constructor. Pack
    // bunches are appended after them in the order the list gives.
    bunches.truncate(3);
    for (UserPack userPack : packs) {
      final Pack pack = userPack.pack;
      bunches.add(new PackBunchOfSticker(pack));
    }
    notifyDataSetChanged();
  }

  public void setSuggestions(final List<Sticker> stickers) {
    bunches.get(0).setItems(stickers);
    notifyDataSetChanged();
  }

  public void clearSuggestions() {
    bunches.get(0).setItems(Collections.<Sticker>emptyList());
    notifyDataSetChanged();
  }

  public void setRecent(final List<Sticker> stickers) {
    bunches.get(1).setItems(stickers);
    notifyDataSetChanged();
  }

  public void setPopular(final List<Sticker> stickers) {
    bunches.get(2).setItems(stickers);
    notifyDataSetChanged();
  }
}
