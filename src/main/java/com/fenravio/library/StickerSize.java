/*
 * Fixed sticker sizes in pixels, each printing as a path root: "p" for 70, otherwise "p" plus the
 * size in base 36, so 140 gives "p3w".
 */
package com.fenravio.library;

public enum StickerSize {
  SMALL(70),
  MEDIUM(140), 
  LARGE(280), 
  XLARGE(560), 
  XXLARGE(1120);

  private final String pathRoot;
  private final int sizeInPixels;

  StickerSize(int sizeInPixels) {
    this.sizeInPixels = sizeInPixels;
    if(sizeInPixels == 70) {
      pathRoot = "p";
    } else {
      pathRoot = "p" + Integer.toString(sizeInPixels, 36);
    }
  }
  
  public int getSizeValue() {
    return sizeInPixels;
  }

  @Override
  public String toString() {
    return pathRoot;
  }
}
