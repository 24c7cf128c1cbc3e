package com.fenravio.library.api.model;

import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import com.fenravio.library.Fenravio;

import java.util.Locale;

/**
 * Helper builder to generate custom URLs to download stickers
 */
public class UrlBuilder {

    /**
     * Shared placeholder whose build ignores every setting and always returns Uri.EMPTY, so
     * callers get an empty URI instead of a null.
     */
    public static UrlBuilder NONE = new UrlBuilder(0, Asset.NONE) {
        @Override
        Uri build(Uri baseUri, Locale defaultLocale) {
            return Uri.EMPTY;
        }
    };

    private final int stickerId;
    private final Asset asset;
    protected AssetSize size;
    protected String mod;
    protected String locale;
    protected AssetType type;

    public UrlBuilder(Sticker sticker) {
        this(sticker.id, sticker.asset);
    }

    public UrlBuilder(int stickerId, Asset asset) {
        this.stickerId = stickerId;
        this.asset = asset;
    }

    /**
     * Sets the desired size given a minimum width and height.
     * <p/>
     * See {@link Asset#bestSize(int, int)}
     * @param pixelWidth minimum width
     * @param pixelHeight minimum height
     */
    public UrlBuilder size(int pixelWidth, int pixelHeight) {
        return size(asset.bestSize(pixelWidth, pixelHeight));
    }

    /**
     * Sets the desired size given a minimum size
     * See {@link Asset#bestSize(int)}
     * @param targetPixelSize minimum size, up to one of the axis
     */
    @Deprecated
    public UrlBuilder size(int targetPixelSize) {
        return size(asset.bestSize(targetPixelSize));
    }

    /**
     * Sets the desired size
     * @param size preset size
     */
    public UrlBuilder size(AssetSize size) {
        // Setters are first-write-wins: once a size is set, later calls are ignored, and an
        // unsupported size is dropped without notice.
        if (this.size == null && asset.supportsSize(size)) {
            this.size = size;
        }
        return this;
    }

    /**
     * Requests the white background version of this sticker
     */
    public UrlBuilder whiteBackground() {
        if (this.mod == null && asset.supportsWhiteBackground()) {
            this.mod = "wb";
        }
        return this;
    }

    /**
     * Sets the desired language
     */
    public UrlBuilder locale(String locale) {
        if (this.locale == null && asset.supportsLocale(locale)) {
            this.locale = locale;
        }
        return this;
    }

    /**
     * Sets the desired language
     */
    public UrlBuilder locale(Locale locale) {
        return locale(asset.supportedLocaleAsString(locale));
    }

    /**
     * Sets the desired file type
     */
    public UrlBuilder type(AssetType type) {
        if (this.type == null && asset.supportsType(type)) {
            this.type = type;
        }
        return this;
    }

    /**
     * The resolved size of this builder
     */
    public AssetSize size() {
        // With no size set, the asset's biggest size is used, so the path always has a size
        // segment.
        return size == null ? asset.biggestSize() : size;
    }

    /**
     * The resolved mod of this builder
     */
    public String mod() {
        return mod;
    }

    /**
     * The resolved locale of this builder
     */
    public String locale() {
        return locale;
    }

    /**
     * The resolved type of this builder
     */
    public AssetType type() {
        return type;
    }
    
    /**
     * Builds the URL using current and default values
     */
    public Uri build() {
        return build(Fenravio.get().getAssetsBaseUri(), Fenravio.get().getLocale());
    }

    @VisibleForTesting
    Uri build(Uri baseUri, Locale defaultLocale) {
        // Here the extension is added for every type except GIF and PNG; a null type adds none.
        // buildTag uses a different rule.
        boolean addExtension = type != null && !type.equals(AssetType.IMAGE_GIF) && !type.equals(AssetType.IMAGE_PNG);

        final Uri.Builder uri = baseUri.buildUpon();
        uri.path(buildUrlPath(defaultLocale, addExtension));
        return uri.build();
    }

    /**
     * Builds the sticker tag. The client's default locale is used when no locale was set, and the
     * extension is only added for video types
     */
    public String buildTag() {
        boolean addExtension = type != null && type.isVideo();
        return "[s:" + buildUrlPath(Fenravio.get().getLocale(), addExtension) + "]";
    }

    /**
     * Path layout is size path, optional "/wb", "/" plus the base 36 id, optional "-" plus locale,
     * then optional extension. For example, id 1000 becomes "rs".
     */
    private String buildUrlPath(Locale locale, boolean includeExtension) {
        StringBuilder path = new StringBuilder();
        path.append(size().urlPath());

        // The white background mod is left out for video types.
        if (mod != null && (type == null || !type.isVideo())) {
            path.append("/").append(mod);
        }

        // The server-side sticker id is encoded into Base 36
        path.append("/").append(Integer.toString(stickerId, 36));

        // When no locale was set, the default is resolved and stored in the field. After any
        // build, later locale() calls are ignored and the locale stays.
        if (this.locale == null && locale != null) {
            this.locale = asset.supportedLocaleAsString(locale);
        }
        if (this.locale != null) {
            path.append('-').append(this.locale);
        }

        if (type != null && includeExtension) {
            path.append(type.getServerExtension());
        }

        return path.toString();
    }
}
