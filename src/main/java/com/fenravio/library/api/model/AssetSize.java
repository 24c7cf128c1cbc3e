/*
 * Holds a pixel width and height, ordered by area and equal only when both dimensions match, and
 * maps itself to the path segment for that size. The five predefined squares take their side
 * lengths from ImageSize.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * Represents the supported sticker sizes (for now in square sticker)
 */
public class AssetSize implements Parcelable, Comparable<AssetSize> {
    private int width;
    private int height;

    /**
     * urlPath compares against SMALL by value, so any 70x70 instance counts as SMALL.
     */
    public static AssetSize SMALL = new AssetSize(ImageSize.SIZE_SMALL);
    public static AssetSize MEDIUM = new AssetSize(ImageSize.SIZE_MEDIUM);
    public static AssetSize LARGE = new AssetSize(ImageSize.SIZE_LARGE);
    public static AssetSize XLARGE = new AssetSize(ImageSize.SIZE_XLARGE);
    public static AssetSize XXLARGE = new AssetSize(ImageSize.SIZE_XXLARGE);

    public AssetSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AssetSize(int size) {
        this(size, size);
    }

    public AssetSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The one-argument Asset.bestSize uses this to test whether a square target fits.
     */
    public int smallestDimension() {
        return Math.min(width, height);
    }

    /**
     * Encodes the sides in base 36: 70x70 gives "p", 140x140 gives "p3w", and 140x280 gives
     * "p3w_7s".
     */
    public String urlPath() {
        if (width == height) {
            if (this.equals(SMALL)) {
                // Use default naming for small assets
                return "p";
            } else {
                return "p" + Integer.toString(width, 36);
            }
        } else {
            return "p" + Integer.toString(width, 36) + "_" + Integer.toString(height, 36);
        }
    }


    // PARCEL
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width is written before height, and the Parcel constructor reads them in that same
        // order.
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<AssetSize> CREATOR = new Parcelable.Creator<AssetSize>() {
        public AssetSize createFromParcel(Parcel in) {
            return new AssetSize(in);
        }

        public AssetSize[] newArray(int size) {
            return new AssetSize[size];
        }
    };

    // COMPARISON AND EQUALITY
    @Override
    public int compareTo(@NonNull AssetSize that) {
        // Compares areas only, so 100x400 and 200x200 compare as 0 while equals returns false for
        // them.
        final int myArea = this.width * this.height;
        final int hisArea = that.width * that.height;
        return myArea < hisArea ? -1 : myArea == hisArea ? 0 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AssetSize) {
            AssetSize that = (AssetSize) o;
            return this.width == that.width && this.height == that.height;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines both dimensions so that equal sizes share a hash, matching equals.
        return Arrays.hashCode(new int[]{width, height});
    }


    @Override
    public String toString() {
        return "AssetSize{" + width + "," + height + "}";
    }
}
