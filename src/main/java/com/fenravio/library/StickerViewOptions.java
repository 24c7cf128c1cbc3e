/*
 * Settings copied by the StickerView options constructor; unset fields stay false or zero.
 */
package com.fenravio.library;

import android.graphics.drawable.Drawable;

public final class StickerViewOptions {
  Drawable placeholder;
  boolean allowVideo;
  boolean autoPlay;
  boolean autoMute;
  int maxWidth;
  int maxHeight;
}
