/*
 * Adds a notice whenever PickerView switches between its GIF and sticker pages.
 */
package com.fenravio.ui.picker;

public interface PickerCallback2 extends PickerCallback {
  void onModeChanged(PickerView.Mode mode);
}
