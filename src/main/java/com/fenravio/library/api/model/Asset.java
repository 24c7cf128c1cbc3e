/*
 * Describes the sizes, media types, locales and modifiers a sticker's files exist in, and picks
 * the size to request for a target pixel box. Sizes are sorted by area at construction, so the
 * best-size searches can return the first size that fits. Each getter turns a null list into an
 * empty one, so queries never see null, while isValid checks the raw fields. The four lists are
 * parcelled and read back in one fixed order.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.fenravio.library.api.validation.Validable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Asset implements Parcelable, Validable {
    /**
     * A white-background variant exists when this value is in mods.
     */
    public static final String MOD_WHITE_BACKGROUND = "wb";

    @NonNull private List<AssetSize> sizes;
    private List<AssetType> types;
    private List<String> locales;
    private List<String> mods;

    /**
     * Placeholder with no sizes whose size lookups return SMALL, where the base methods would
     * throw IllegalStateException on an empty size list.
     */
    public static Asset NONE = new Asset(null, null, null, null) {
        @Override
        public AssetSize biggestSize() {
            return AssetSize.SMALL;
        }

        @Override
        public AssetSize bestSize(int targetPixelSize) {
            return AssetSize.SMALL;
        }

        @Override
        public AssetSize bestSize(int guaranteedWidth, int guaranteedHeight) {
            return AssetSize.SMALL;
        }
    };

    public Asset(List<AssetSize> sizes, List<AssetType> types, List<String> locales, List<String> mods) {
        // A null size list becomes empty. Otherwise the passed list is sorted in place by area
        // through AssetSize.compareTo, smallest first.
        this.sizes = sizes == null ? Collections.<AssetSize>emptyList() : sizes;
        if (this.sizes.size() > 1) { Collections.sort(this.sizes); }
        this.types = types;
        this.locales = locales;
        this.mods = mods;
    }

    public boolean supportsSize(AssetSize size) {
        return sizes().contains(size);
    }

    public boolean supportsType(AssetType type) {
        return types().contains(type);
    }

    /**
     * Exact string match; supportedLocaleAsString tries "language_country" first and then the bare
     * language.
     */
    public boolean supportsLocale(String deviceLocaleStr) {
        return locales().contains(deviceLocaleStr);
    }

    public boolean supportsWhiteBackground() {
        return mods().contains(MOD_WHITE_BACKGROUND);
    }

    public boolean supportsVideo() {
        for (AssetType type : types()) {
            if (type.isVideo()) {
                return true;
            }
        }
        return false;
    }

    public boolean supportsImage() {
        for (AssetType type : types()) {
            if (type.isImage()) {
                return true;
            }
        }
        return false;
    }

    public boolean supportsTransparency() {
        for (AssetType type : types()) {
            if (type.supportsTransparency()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans for the widest size because area order does not fix width order: sizes 300x100 and
     * 100x400 sort in that order, yet 300x100 wins. Ties keep the earlier entry.
     */
    public AssetSize biggestSize() {
        if (sizes().isEmpty()) {
            throw new IllegalStateException("No size available");
        } else {
            AssetSize biggest = sizes.get(0);
            for (AssetSize size : sizes) {
                if (size.getWidth() > biggest.getWidth()) {
                    biggest = size;
                }
            }
            return biggest;
        }
    }

    /**
     * Returns the smallest size at least as large as <code>targetWidth</code>x<code>targetHeight</code>.
     * If no such size is available, it returns the biggest size available
     * @param targetWidth target width in pixel
     * @param targetHeight target height in pixel
     * @return the smallest asset size that satisfies the given target size
     */
    public AssetSize bestSize(int targetWidth, int targetHeight) {
        // Sizes are ascending by area, so the first one covering both dimensions is returned. With
        // squares 70, 140 and 280, a 100x120 target gets 140, and a 300x300 target falls back to
        // biggestSize, which gives 280.
        if (sizes().isEmpty()) {
            throw new IllegalStateException("No size available");
        }
        for (AssetSize size : sizes) {
            if (targetWidth <= size.getWidth() && targetHeight <= size.getHeight()) {
                return size;
            }
        }

        return biggestSize();
    }

    /**
     * Returns the smallest square size of at least <code>targetPixelSize</code>x<code>targetPixelSize</code>.
     * If no such size is available, it returns the biggest size available
     * @param targetPixelSize target size in pixel
     * @return the smallest asset size that satisfies the given target size
     */
    @Deprecated
    public AssetSize bestSize(int targetPixelSize) {
        // Checks each size's shorter side, so a target of 100 picks 140x140 from squares 70, 140
        // and 280; if nothing fits, the biggest size is returned.
        if (sizes().isEmpty()) {
            throw new IllegalStateException("No size available");
        }
        for (AssetSize size : sizes) {
            if (targetPixelSize <= size.smallestDimension()) {
                return size;
            }
        }

        return biggestSize();
    }

    public String supportedLocaleAsString(Locale deviceLocale) {
        // Tries the full form first, such as en_US, then the bare language; null means neither is
        // listed.
        String deviceLocaleStr = deviceLocale.getLanguage() + "_" + deviceLocale.getCountry();
        if (supportsLocale(deviceLocaleStr)) {
            return deviceLocaleStr;
        } else if (supportsLocale(deviceLocale.getLanguage())) {
            return deviceLocale.getLanguage();
        } else {
            return null;
        }
    }

    // PARCEL
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All four lists are written even when empty, so createFromParcel can read exactly four,
        // in this order.
        dest.writeList(sizes());
        dest.writeList(types());
        dest.writeList(locales());
        dest.writeList(mods());
    }

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        @SuppressWarnings("unchecked")
        public Asset createFromParcel(Parcel in) {
            // Lists read back are never null, so an Asset whose types, locales or mods were null
            // comes back with empty lists, which isValid no longer rejects as missing.
            return new Asset(readList(in, AssetSize.class), readList(in, AssetType.class), readList(in, String.class), readList(in, String.class));
        }

        // Fills a new list using the element class's loader so that AssetSize and AssetType
        // entries can be rebuilt.
        private <T> List<T> readList(Parcel in, Class<T> clazz) {
            List<T> list = new ArrayList<>();
            in.readList(list, clazz.getClassLoader());
            return list;
        }

        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    // GETTERS
    @VisibleForTesting
    List<AssetSize> sizes() {
        return nonNullList(sizes);
    }

    @VisibleForTesting
    List<AssetType> types() {
        return nonNullList(types);
    }

    @VisibleForTesting
    List<String> locales() {
        return nonNullList(locales);
    }

    @VisibleForTesting
    List<String> mods() {
        return nonNullList(mods);
    }

    private <T> List<T> nonNullList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    // VALIDATION
    @Override
    public boolean isValid() {
        // Reads the raw fields, so null types, locales or mods fail here even though the getters
        // hide them; at least one image type is also required.
        return !sizes.isEmpty() && types != null && hasImageType() && locales != null && mods != null;
    }

    private boolean hasImageType() { //we need at least one image format to integrate sticker
        for (AssetType type : types()) {
            if (type.isImage()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Asset) {
            Asset that = (Asset) o;

            // Compares through the getters, so a null list equals an empty one; list order
            // matters.
            return this.sizes().equals(that.sizes())
                    && this.types().equals(that.types())
                    && this.locales().equals(that.locales())
                    && this.mods().equals(that.mods());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the getter values so it stays consistent with equals, which treats null as empty.
        return Arrays.hashCode(new Object[]{sizes(), types(), locales(), mods()});
    }

    @Override
    public String toString() {
        return "Asset{" +
                "sizes:" + sizes() +
                ", types:" + types() +
                ", locales:" + locales() +
                ", mods:" + mods() +
                "}";
    }
}
