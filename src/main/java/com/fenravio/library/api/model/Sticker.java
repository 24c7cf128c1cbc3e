/*
 * Represents a sticker by its id, kind string, provider and Asset. Size and capability queries
 * pass through to the Asset, and URLs are built through UrlBuilder. Equality and hashing use only
 * the id and the exact class. The kind string is parsed into the Kind enum on each kind() call and
 * gives null when it names no constant. Parcelling covers the id, asset and kind but not the
 * provider.
 */
package com.fenravio.library.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.library.StickerSize;
import com.fenravio.library.api.validation.Sanitize;
import com.fenravio.library.api.validation.Validable;

public class Sticker implements Parcelable, Validable {
    public int id;

    String kind;
    String provider;
    Asset asset;

    Sticker() { }

    public Sticker(int id, Asset asset, String kind) {
        this.id = id;
        this.asset = asset;
        this.kind = kind;
    }

    public Sticker(int id, Asset asset, Kind kind) {
        this(id, asset, kind.toString());
    }

    // PARCEL
    protected Sticker(Parcel in) {
        // Reads the id, asset and kind in the order writeToParcel writes them; the provider is not
        // parcelled, so it comes back null.
        this(in.readInt(), (Asset) in.readValue(Asset.class.getClassLoader()), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeValue(asset);
        dest.writeString(kind);
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Deprecated
    public String getImageUrl(StickerSize size) {
        return getImageUrl(size.getSizeValue());
    }

    @Deprecated
    public String getImageUrl(int targetPixelSize) {
        // Asks UrlBuilder for a square size and returns the built URL as a string.
        return urlBuilder()
                .size(targetPixelSize)
                .build()
                .toString();
    }

    public AssetSize bestSize(int guaranteedWidth, int guaranteedHeight) {
        return asset.bestSize(guaranteedWidth, guaranteedHeight);
    }

    public boolean supportsWhiteBackground() {
        return asset.supportsWhiteBackground();
    }

    public boolean supportsVideo() {
        return asset.supportsVideo();
    }

    public boolean supportsTransparency() {
        return asset.supportsTransparency();
    }

    public UrlBuilder urlBuilder() {
        return new UrlBuilder(this);
    }

    @Deprecated
    public String getTag(StickerSize size) {
        // A kind that is not sticker, or that does not parse, is rejected before any URL is built.
        if (kind() != Kind.sticker) {
            throw new RuntimeException("This method is only valid for stickers");
        }

        // By doing  the replace here, we ensure that no matter which host is used, we get a valid tag
        String imageUrl = getImageUrl(size);
        // The regex removes each http or https scheme plus its host up to the slash, so only the
        // path goes inside the "[s:...]" wrapper.
        return String.format("[s:%s]", imageUrl.replaceAll("https?://[^/]+/",""));
    }

    public Kind kind() {
        return parseKind(kind);
    }

    public String provider() { return provider; }


    private Kind parseKind(String kind) {
        Kind parsedKind = null;
        // Kind.valueOf throws on null or unknown names; the exception is swallowed, so callers
        // must handle a null result.
        try { parsedKind = Kind.valueOf(kind); } catch (Exception ignored) { }
        return parsedKind;
    }

    // VALIDATION
    @Override
    public boolean isValid() {
        // Also requires the kind string to parse to a Kind constant.
        return Sanitize.isValid(asset) && kind() != null;
    }

    @Override
    public String toString() {
        return "Sticker(" + "id=" + id + ", asset=" + asset + ", kind=" + kind + ", provider=" + provider + ')';
    }

    // NONE
    public static Sticker NONE = new Sticker(0, Asset.NONE, Kind.sticker) {
        // Placeholder with id 0 whose urlBuilder returns UrlBuilder.NONE instead of building from
        // this sticker.
        @Override
        public UrlBuilder urlBuilder() {
            return UrlBuilder.NONE;
        }
    };


    // EQUALITY
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } if (obj == null) {
            return false;
        } else if (!obj.getClass().equals(getClass())) {
            return false;
        } else {
            Sticker that = (Sticker) obj;
            return this.id == that.id;
        }
    }

    @Override
    public int hashCode() {
        // Uses the id as the hash, matching the id-only equals.
        return this.id;
    }
}
