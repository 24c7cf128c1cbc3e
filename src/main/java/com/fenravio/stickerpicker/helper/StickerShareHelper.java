/*
 * Shares a sticker by putting it on the clipboard or by handing its local file to the caller,
 * depending on a share mode. The static entry points create one helper per share. startShare
 * resolves the mode, either given or looked up from ChatAppsData and downgraded before Jelly Bean,
 * and prepares the URL builder. Modes that need a local file fetch it on the shared pool and
 * continue in shareLocal; the others go straight to shareUrl. Successful paths end with
 * onClipboardReady for clipboard modes or onShareReady for file modes, and modes without a branch
 * throw IllegalStateException.
 */
package com.fenravio.stickerpicker.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;
import android.view.View;

import com.fenravio.library.Fenravio;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.stickerpicker.capability.Sharing;
import com.fenravio.stickerpicker.data.ChatAppsData;
import com.fenravio.stickerpicker.data.ChatAppsData.ShareMode;
import com.fenravio.util.Android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;

public class StickerShareHelper {

    public interface Callback {
        void onClipboardReady();

        void onShareReady(File file);
    }

    @UiThread
    public static void shareSticker(@NonNull Sticker sticker, @Nullable View veil, @Nullable String packageName, @NonNull Callback callback, @NonNull
            Context context) {
        // A null mode makes startShare derive it from the package name.
        shareSticker(sticker, veil, packageName, callback, context, null);
    }

    @UiThread
    public static void shareSticker(@NonNull Sticker sticker, @Nullable View veil, @Nullable String packageName, @NonNull Callback callback, @NonNull
            Context context,
            @Nullable ShareMode shareMode) {
        // A fresh instance per call keeps a fallback mode switch from carrying over to later
        // shares.
        new StickerShareHelper(sticker, veil, packageName, callback, context, shareMode).startShare();
    }

    private final String packageName;

    private final Sticker sticker;

    private final View veil;

    private final Context context;

    /**
     * Not final: startShare fills it in when null, and shareLocal may switch it to
     * COPY_HTML_LINK_URL.
     */
    private ShareMode shareMode;

    private final Callback callback;

    /**
     * Assigned in startShare before any share path reads it.
     */
    private UrlBuilder builder;

    private StickerShareHelper(Sticker sticker, View veil, String packageName, Callback callback, Context context, ShareMode shareMode) {
        this.sticker = sticker;
        this.veil = veil;
        this.packageName = packageName;
        this.callback = callback;
        this.context = context;
        this.shareMode = shareMode;
    }

    private void startShare() {
        if (shareMode == null) {
            shareMode = getShareMode(packageName);
        }
        builder = Sharing.initUrlBuilder(sticker);
        // The type set for the target app later supplies the MIME type of the data URL.
        Sharing.setTypeForApp(builder, packageName);
        if (shareMode.needsLocal) {
            new AsyncTask<Void, Void, File>() {
                // Created in the task's field initializer, so it binds to the looper of the
                // calling UI thread.
                private final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (veil != null) {
                            veil.setVisibility(View.VISIBLE);
                        }
                    }
                };

                @Override
                protected File doInBackground(Void... empty) {
                    return Fenravio.get().getAssetFile(builder);
                }

                @Override
                protected void onPostExecute(File file) {
                    // If the fetch finished within 250 ms, this removes the pending message and
                    // the veil is never shown.
                    handler.removeMessages(0);
                    if (veil != null) {
                        veil.setVisibility(View.INVISIBLE);
                    }
                    shareLocal(file);
                }

                @Override
                protected void onPreExecute() {
                    // The veil appears only if fetching the file takes longer than 250 ms.
                    handler.sendEmptyMessageDelayed(0, 250);
                }
            }.executeOnExecutor(Android.FENRAVIO_POOL_EXECUTOR);
        } else {
            shareUrl();
        }
    }

    private void shareUrl() {
        // Only the two modes that do not need a local file are handled here.
        switch (shareMode) {
            case COPY_HTML_LINK_URL:
                shareAsHtml(stickerUrl(), "<img src=\"" + stickerUrl() + "\"/>");
                break;
            case COPY_TEXT_ONLY:
                shareAsText(stickerUrl());
                break;
            default:
                throw new IllegalStateException("Unsupported share mode " + shareMode);
        }
    }

    private void shareLocal(File file) {
        switch (shareMode) {
            case COPY_CP_URI:
                shareAsUri(getFileProviderUri(file));
                break;
            case COPY_HTML_DATA_URL:
                String b64 = null;
                // Only files under 50000 bytes are inlined. A 49999-byte file becomes 66668 base64
                // characters, and a 60000-byte file goes straight to the link fallback.
                if (file.length() < 50000) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        Base64InputStream encodingBase64InputStream = createEncodingBase64InputStream(in);
                        if (encodingBase64InputStream != null) {
                            // NO_WRAP keeps the whole encoding on one line, so a single readLine
                            // returns all of it.
                            b64 = new BufferedReader(new InputStreamReader(encodingBase64InputStream)).readLine();
                        }
                    } catch (Throwable e) {
                        // Any failure, including a missing file or a null stream, leaves b64 null.
                        Log.e("StickerShareHelper", "File is missing", e);
                    }
                }
                if (b64 == null) {
                    // retry with fallback mode
                    shareMode = ShareMode.COPY_HTML_LINK_URL;
                    shareUrl();
                } else {
                    // The plain-text part of the clip is the sticker URL, and the HTML part embeds
                    // the image bytes.
                    shareAsHtml(stickerUrl(), "<img src=\"data:" + builder.type().getMimeType() + ";base64," + b64 + "\"/>");
                }
                break;
            case SHARE_FILE_INTENT:
            case SHARE_FILE_BACK_INTENT:
                // SHARE_CP_INTENT also needs a local file but has no branch here, so it reaches
                // the default case.
                callback.onShareReady(file);
                break;
            default:
                throw new IllegalStateException("Unsupported share mode " + shareMode);
        }
    }

    @SuppressLint("InlinedApi")
    private Uri getFileProviderUri(File file) {
        // getUriForFile throws if no provider with this authority is declared or if the file lies
        // outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, authority(), file);
        // Lets the target package read the URI copied to the clipboard.
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    @NonNull
    private String authority() {
        return context.getPackageName() + ".stickers";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void shareAsHtml(String text, String html) {
        // ClipData.newHtmlText needs API 16, which is why getShareMode downgrades HTML modes on
        // older devices.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newHtmlText("sticker", text, html));
        callback.onClipboardReady();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void shareAsUri(Uri uri) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "sticker", uri));
        callback.onClipboardReady();
    }

    private void shareAsText(String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("sticker", text));
        callback.onClipboardReady();
    }

    private String stickerUrl() {
        // Rebuilds the URL on every call; the link mode calls it twice.
        return builder.build().toString();
    }

    private static ShareMode getShareMode(String packageName) {
        ShareMode shareMode = ChatAppsData.getShareMode(packageName);
        // degrade if older API
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && (shareMode == ShareMode.COPY_HTML_DATA_URL ||
                shareMode == ShareMode.COPY_HTML_LINK_URL || shareMode == ShareMode.COPY_CP_URI)) {
            shareMode = ShareMode.COPY_TEXT_ONLY;
        }
        return shareMode;
    }

    private static Base64InputStream createEncodingBase64InputStream(InputStream inputStream) {
        Base64InputStream base64InputStream = null;
        try {
            // the encoding constructor (flags, encode) is looked up reflectively
            Constructor<?> constructor = Base64InputStream.class.getConstructor(InputStream.class, int.class, boolean.class);
            // The boolean true selects encoding rather than decoding. Any failure returns null,
            // and shareLocal then falls back to the link mode.
            base64InputStream = (Base64InputStream) constructor.newInstance(inputStream, Base64.NO_WRAP, true);
        } catch (Exception e) {
            Log.e("StickerShareHelper", "createEncodingBase64InputStream", e);
            // nothing to do then
        }
        return base64InputStream;
    }
}
