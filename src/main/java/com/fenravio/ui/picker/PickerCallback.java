/*
 * Receives sticker selections, with their insertion origin, and gallery clicks from the picker.
 */
package com.fenravio.ui.picker;

import com.fenravio.library.api.model.Sticker;

public interface PickerCallback {
  void onStickerSelected(final Sticker sticker, String insertionOrigin);
  void onGalleryClicked();
}
