/*
 * Wraps a media type string, takes the file extension from the part after the slash, and
 * classifies the type as image or video. Equality, hashing and parcelling use only the media type
 * string.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the supported sticker mime-types
 */
public class AssetType implements Parcelable {
    private String extension;
    private String mimeType;

    public static AssetType IMAGE_PNG = new AssetType("image/png");
    public static AssetType IMAGE_GIF = new AssetType("image/gif");
    public static AssetType IMAGE_WEBP = new AssetType("image/webp");
    public static AssetType VIDEO_MP4 = new AssetType("video/mp4");

    public AssetType(String theMimeType) {
        mimeType = theMimeType;
        // The media type must contain a slash: "image/webp" yields the extension "webp", and input
        // without a slash throws ArrayIndexOutOfBoundsException.
        extension = theMimeType.split("/")[1];
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getServerExtension() {
        // GIF and PNG get no suffix and other types get a dot plus their extension, so WEBP yields
        // ".webp" and MP4 yields ".mp4".
        return (this.equals(IMAGE_GIF) || this.equals(IMAGE_PNG)) ? "" : "." + extension;
    }

    public String getExtension() { return extension; }

    public boolean isVideo() { return mimeType.startsWith("video/"); }

    public boolean isImage() { return mimeType.startsWith("image/"); }

    /**
     * Only GIF and PNG count as transparent, so WEBP returns false here.
     */
    public boolean supportsTransparency() { return this.equals(IMAGE_GIF) || this.equals(IMAGE_PNG); }

    // PARCEL
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the media type is written; createFromParcel runs the constructor again to rebuild
        // the extension.
        out.writeString(mimeType);
    }

    public static final Parcelable.Creator<AssetType> CREATOR
            = new Parcelable.Creator<AssetType>() {
        public AssetType createFromParcel(Parcel in) {
            return new AssetType(in.readString());
        }

        public AssetType[] newArray(int size) {
            return new AssetType[size];
        }
    };

    // EQUALITY
    @Override
    public boolean equals(Object o) {
        return o instanceof AssetType && mimeType.equals(((AssetType) o).mimeType);
    }

    @Override
    public int hashCode() {
        return mimeType.hashCode();
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
