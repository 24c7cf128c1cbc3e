package com.fenravio.ui.packs;

import android.view.View;

import com.fenravio.library.api.model.Pack;

/**
 * This represents the message that is emitted by the pack selection event (notifies you when a pack is selected).
 * It provides, in addition to the pack, the logo and name views that are associated with the selected pack.
 */
public class PackSelectionMessage {
  public final Pack pack;
  public final View logo;
  public final View name;

  /**
   * Holds the views alongside the pack so a listener can reach the tile that was tapped.
   */
  public PackSelectionMessage(Pack pack, View logo, View name) {
    this.pack = pack;
    this.logo = logo;
    this.name = name;
  }
}
