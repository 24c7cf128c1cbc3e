/*
 * Holds the URL paths of a square image at five fixed side lengths, read from JSON keys such as
 * "70x70", plus an extra "70x70ext" entry. The get method maps a side length to its path, and
 * SIZES lists the lengths in ascending order so callers can scan them in either direction.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.library.api.validation.Validable;
import com.google.gson.annotations.SerializedName;

public class ImageSize implements Parcelable, Validable {

    public static final int SIZE_SMALL = 70;
    public static final int SIZE_MEDIUM = 140;
    public static final int SIZE_LARGE = 280;
    public static final int SIZE_XLARGE = 560;
    public static final int SIZE_XXLARGE = 1120;

    /**
     * Kept in ascending order, because both the smallest-first and the largest-first scans over it
     * depend on that order.
     */
    public static int[] SIZES = {SIZE_SMALL, SIZE_MEDIUM, SIZE_LARGE, SIZE_XLARGE, SIZE_XXLARGE};

    @SerializedName("70x70") public String small;
    @SerializedName("140x140") public String medium;
    @SerializedName("280x280") public String large;
    @SerializedName("560x560") public String xlarge;
    @SerializedName("1120x1120") public String xxlarge;
    /**
     * Parcelled with the other paths but left out of toString, get and isValid.
     */
    @SerializedName("70x70ext") public String ext;

    ImageSize() { }

    /**
     * Reads the six strings in the order writeToParcel writes them; changing one order without the
     * other shifts every field.
     */
    protected ImageSize(Parcel in) {
        small = in.readString();
        medium = in.readString();
        large = in.readString();
        xlarge = in.readString();
        xxlarge = in.readString();
        ext = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(small);
        dest.writeString(medium);
        dest.writeString(large);
        dest.writeString(xlarge);
        dest.writeString(xxlarge);
        dest.writeString(ext);
    }

    public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
        @Override
        public ImageSize createFromParcel(Parcel in) {
            return new ImageSize(in);
        }

        @Override
        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };

    @Override
    public boolean isValid() {
        // Only the three smaller sizes are required; xlarge, xxlarge and ext may be null.
        return small != null && medium != null && large != null;
    }

    @Override
    public String toString() {
        return  "small=" + small +
                ",medium=" + medium +
                ",large=" + large +
                ",xlarge=" + xlarge +
                ",xxlarge=" + xxlarge;
    }

    /**
     * Matches exact side lengths only: get(140) returns medium, while get(100) or any length not
     * in SIZES returns null.
     */
    String get(int size) {
        String path;
        switch (size) {
            case ImageSize.SIZE_SMALL:
                path = small;
                break;
            case ImageSize.SIZE_MEDIUM:
                path = medium;
                break;
            case ImageSize.SIZE_LARGE:
                path = large;
                break;
            case ImageSize.SIZE_XLARGE:
                path = xlarge;
                break;
            case ImageSize.SIZE_XXLARGE:
                path = xxlarge;
                break;
            default:
                path = null;
                break;
        }
        return path;
    }
}
