/*
 * Prepares a sticker for sharing with chat apps. initUrlBuilder fixes the asset size,
 * setTypeForApp picks a file type the target app can take, and the intent helpers send the file
 * out. shareWithMessenger either returns its intent as an activity result or starts it, depending
 * on whether Messenger is picking a sticker.
 */
package com.fenravio.stickerpicker.capability;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.stickerpicker.data.ChatAppsData;

/**
 * Builds what a share needs: the asset URL for the target app, and the intents to the app.
 */
public final class Sharing {

    static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private Sharing() {
    }

    /**
     * Shares go out at the smallest asset size that covers StickerSize.LARGE.
     */
    public static UrlBuilder initUrlBuilder(Sticker sticker) {
        int size = StickerSize.LARGE.getSizeValue();
        // Width and height both take the LARGE size value, so the requested asset is square.
        return sticker.urlBuilder().size(size, size);
    }

    /**
     * The builder keeps the first type the asset supports: video where the app takes it, then
     * GIF, PNG and WebP. Every valid asset has an image type, so a type is always set.
     */
    public static void setTypeForApp(UrlBuilder urlBuilder, String packageName) {
        if (ChatAppsData.supportsVideo(packageName)) {
            urlBuilder.type(AssetType.VIDEO_MP4);
        }
        // For example, a sticker with a GIF never gets PNG or WebP, and a still sticker without a
        // GIF falls through to PNG.
        urlBuilder.type(AssetType.IMAGE_GIF).type(AssetType.IMAGE_PNG).type(AssetType.IMAGE_WEBP);
    }

    /**
     * A send intent that may be started from a service.
     */
    public static Intent newShareIntent() {
        return new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Messenger is reached by intent. When Messenger picks a sticker, the intent goes back to it
     * as the activity's result; otherwise it is sent to Messenger.
     */
    public static void shareWithMessenger(boolean isFacebookPicking, Uri uri, Activity activity, String mimeType, int stickerId, String origin) {
        // The metadata extra carries the sticker id and the origin as JSON text; id 12 with origin
        // x gives {"sticker_id":12,"origin":"x"}. FLAG_GRANT_READ_URI_PERMISSION lets Messenger
        // read the content URI.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(MESSENGER_PACKAGE)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra("com.facebook.orca.extra.METADATA", "{\"sticker_id\":" + stickerId + ",\"origin\":\"" + origin + "\"}")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isFacebookPicking) {
            // The result hands the prepared intent back to the caller that started this activity
            // for a result, and finish delivers it.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            activity.startActivity(intent);
        }
    }
}
