package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fenravio.library.StickerSize;
import com.fenravio.library.api.validation.Sanitize;
import com.fenravio.library.api.validation.Validable;

/**
 * Wraps the per-size URL set of an image.
 */
public class Image implements Parcelable, Validable {

    public ImageSize sizes;

    Image() { }

    protected Image(Parcel in) {
        // Written with writeValue, so a null sizes survives the round trip.
        sizes = (ImageSize) in.readValue(ImageSize.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sizes);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * Returns the url for a given size. Does not guarantee that the returned image is loaded locally.
     * @param size size to return
     * @return the url of the given size (may be null)
     */
    public String url(@NonNull StickerSize size) {
        String url;
        // A size whose field is unset returns null rather than falling back to another size.
        switch (size) {
            case SMALL:
                url = sizes.small;
                break;
            case MEDIUM:
                url = sizes.medium;
                break;
            case LARGE:
                url = sizes.large;
                break;
            case XLARGE:
                url = sizes.xlarge;
                break;
            case XXLARGE:
                url = sizes.xxlarge;
                break;
            default:
                throw new IllegalArgumentException("Unsupported size " + size);
        }
        return url;
    }

    @Override
    public boolean isValid() {
        return Sanitize.isValid(sizes);
    }

    @Override
    public String toString() {
        return "Image("+sizes+")";
    }

    public String biggestSize() {
        // Scans from XXLARGE down to SMALL and throws only when all five paths are null.
        for (int i = ImageSize.SIZES.length-1; i >=0; i--) {
            int size = ImageSize.SIZES[i];
            String path = sizes.get(size);
            if (path != null) {
                return path;
            }
        }
        throw new IllegalStateException("No size available");
    }


    /**
     * Returns the image path a least as large as <code>targetPixelSize</code>.
     * If no such path is available, it returns the biggest size available
     * @deprecated Use {@link #bestSize(int, int)} instead
     * @param targetPixelSize target size in pixel
     * @return the smallest asset path that satisfies the given target size
     */
    @Deprecated
    public String bestSize(int targetPixelSize) {
        // Treats the target as a square.
        return bestSize(targetPixelSize, targetPixelSize);
    }

    /**
     * Returns the image path a least as large as <code>targetPixelWidth x targetPixelHeight</code>.
     * If no such path is available, it returns the biggest size available
     * @param targetPixelWidth target width in pixel
     * @param targetPixelHeight target height in pixel
     * @return the smallest asset path that satisfies the given target size
     */
    public String bestSize(int targetPixelWidth, int targetPixelHeight) {
        // SIZES is ascending, so the first size covering both sides and having a path wins. For
        // 100x200 it tries 280, then 560 and 1120, and otherwise falls back to the biggest path,
        // which may be smaller.
        for (int size : ImageSize.SIZES) {
            if (size >= targetPixelWidth && size >= targetPixelHeight) {
                String path = sizes.get(size);
                if (path != null) {
                    return path;
                }
            }
        }
        return biggestSize();
    }
}
