/*
 * Runs sticker shares on an intent-service worker thread, using requests stored in a static map by
 * id. A caller registers a request with initiateRequest and starts the service with the returned
 * id. The static setListener, setTargetApp and cancel methods later complete or abort that request
 * from other threads. share shows a progress dialog, then blocks until the request is ready. It
 * downloads the asset and copies it to a destination file. It then hands the file to Messenger or
 * to an explicit share intent, reports the result to the listener, and always removes the request
 * from the map.
 */
package com.fenravio.stickerpicker.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.library.internal.FileUtil;
import com.fenravio.stickerpicker.capability.FacebookManager;
import com.fenravio.stickerpicker.capability.Sharing;
import com.fenravio.stickerpicker.data.ChatAppsData;
import com.fenravio.stickerpicker.sharing_service.R;
import com.fenravio.stickerpicker.ui.activity.MessengerShareActivity_;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.api.support.app.AbstractIntentService;

public class SharingService extends AbstractIntentService {
    public static final String TAG = SharingService.class.getSimpleName() + ": ";

    /**
     * Written from UI callers and read on the worker thread, which is why the map is concurrent;
     * share removes each entry in its finally block.
     */
    private static Map<String, SharingRequest> requests = new ConcurrentHashMap<>();

    FacebookManager facebookManager;

    private ProgressDialog progressDialog;
    /**
     * Only consulted by toast, which stays silent while this is true.
     */
    boolean cancelled = false;

    public SharingService() {
        super(SharingService.class.getSimpleName());
    }

    /**
     * The target app is optional here; it can be supplied later through setTargetApp, and share
     * waits for it.
     */
    public static String initiateRequest(Sticker sticker, String stickerOrigin, TargetApp targetApp, boolean facebookPicking) {
        SharingRequest data = new SharingRequest(sticker, stickerOrigin, facebookPicking);
        if (targetApp != null) data.setTargetApp(targetApp);
        requests.put(data.id, data);
        return data.id;
    }

    /**
     * Throws for an unknown id, including a second call with the same id, because the first call
     * removes the entry.
     */
    void share(String requestId) {

        SharingRequest request = requests.get(requestId);
        if (request == null)
            throw new IllegalArgumentException("Unknown request " + requestId);

        try {
            // Called before waiting, so the dialog appears only if a listener with an activity was
            // already attached.
            showProgressDialog(request);

            if (!request.waitUntilReady()) {
                done(request, false);
                return;
            }

            UrlBuilder urlBuilder = Sharing.initUrlBuilder(request.sticker);

            Uri uri = loadSharableFileForSticker(urlBuilder, request);

            // Once waitUntilReady returns true, the listener and the target app are both set, so
            // the share steps can use them without null checks.
            done(request, onShareGetUriSuccess(request, uri, urlBuilder.type().getMimeType()));

            facebookManager.checkPackUpdate();
        } catch (Exception e) {
            toast(request.sticker.kind() == Kind.sticker ?
                    R.string.error_trying_to_share :
                    R.string.error_trying_to_share_gif);
            logException(new RuntimeException("Failed to process " + request, e));
            done(request, false);
        } finally {
            // Runs on success, on failure and on cancel, so no request outlives its share attempt.
            requests.remove(requestId);
        }
    }

    @NonNull
    private Uri loadSharableFileForSticker(UrlBuilder urlBuilder, SharingRequest request) throws IOException {

        TargetApp targetApp = request.getTargetApp();

        Sharing.setTypeForApp(urlBuilder, targetApp.getPackageName());

        // A white background is requested only for static stickers going to apps in
        // SHARE_FILE_BACK_INTENT mode; GIFs keep their own background.
        if (ChatAppsData.getShareMode(targetApp.getPackageName()) == ChatAppsData.ShareMode.SHARE_FILE_BACK_INTENT
                && request.sticker.kind() == Kind.sticker)
            urlBuilder.whiteBackground();

        FenravioLog.i(TAG + "Downloading " + urlBuilder.build());

        // A null result means the download failed; the exception thrown below is caught in share,
        // which shows the error toast.
        File sourceFile = Fenravio.get().getAssetFile(urlBuilder);

        if (sourceFile == null)
            throw new IllegalStateException("Failed to download file " + urlBuilder.build());

        // The extension comes from the URL builder, with "png" as the fallback, and the copy is
        // what gets shared as a file Uri.
        File destFile = FileUtil.createDestFile(sourceFile, FileUtil.extension(urlBuilder, "png"));

        FenravioLog.i(TAG + "Copying to " + destFile);
        FileUtil.copyFile(sourceFile, destFile);

        return Uri.fromFile(destFile);
    }


    private boolean onShareGetUriSuccess(SharingRequest request, Uri uri, String mimeType) {
        boolean success;
        // Messenger is detected by package prefix, and that path always reports success. If the
        // listener has an activity, it shares directly from it. Otherwise it starts
        // MessengerShareActivity_ with NEW_TASK, which a start from the service context requires,
        // and NO_HISTORY.
        if (request.getTargetApp().getPackageName().startsWith("com.facebook.orca")) {
            success = true;
            if (request.getListener().getActivity() != null)
                Sharing.shareWithMessenger(request.isFacebookPicking, uri, request.getListener().getActivity(), mimeType, request.sticker.id, request.origin);
            else
                MessengerShareActivity_.intent(this)
                        .isFacebookPicking(request.isFacebookPicking)
                        .uri(uri)
                        .origin(request.origin)
                        .mimeType(mimeType)
                        .flags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK)
                        .start();
        } else success = shareViaIntent(uri, request, mimeType);

        // Insertions are tracked in the library and in Facebook analytics only for shares that
        // reported success.
        if (success) {
            Fenravio.get().trackInsertionForSticker(request.sticker, StickerSize.LARGE, request.origin);
            facebookManager.logInsertion(request.sticker, request.origin);
        }

        return success;
    }

    /**
     * Targets the exact activity when a name is known; otherwise it restricts the intent to the
     * package and lets the system pick that app's matching activity.
     */
    private boolean shareViaIntent(Uri uri, SharingRequest request, String mimeType) {
        Intent intent = Sharing.newShareIntent()
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setType(mimeType);

        TargetApp targetApp = request.getTargetApp();
        String activityName = targetApp.getActivityName();
        if (activityName != null)
            intent.setComponent(new ComponentName(targetApp.getPackageName(), activityName));
        else intent.setPackage(targetApp.getPackageName());

        try {
            FenravioLog.i(TAG + "Share sticker via intent " + intent);

            startActivity(intent);

            return true;
        } catch (ActivityNotFoundException e) {
            logException(e);

            toast(request.sticker.kind() == Kind.sticker ?
                    R.string.no_target_application_found :
                    R.string.no_target_application_found_gif);

            return false;
        }
    }

    /**
     * The listener can be null here when the request was cancelled before any listener was
     * attached.
     */
    void done(SharingRequest request, boolean success) {
        if (request.getListener() != null) request.getListener().onDone(success);
        hideProgressDialog();
    }

    /**
     * Unknown ids are only logged, with a fresh RuntimeException to capture the caller's stack;
     * the same pattern applies to the two methods below.
     */
    public static void setListener(String requestId, Listener listener) {
        SharingRequest data = requests.get(requestId);
        if (data != null) data.setListener(listener);
        else
            FenravioLog.e(TAG + "setListener called on unknown request " + requestId, new RuntimeException());
    }

    public static void setTargetApp(String requestId, TargetApp targetApp) {
        SharingRequest data = requests.get(requestId);
        if (data != null) data.setTargetApp(targetApp);
        else FenravioLog.e(TAG + "setTargetApp called on unknown request " + requestId, new RuntimeException());
    }

    public static void cancel(String requestId) {
        FenravioLog.i(TAG + "User cancelled");
        SharingRequest data = requests.get(requestId);
        if (data != null) data.cancel();
        else FenravioLog.e(TAG + "cancel called on unknown request " + requestId, new RuntimeException());
    }

    /**
     * Skipped when there is no activity, because the dialog is built on the listener's activity.
     * Cancelling the dialog hides it and cancels the request, which wakes the waiting worker so it
     * finishes with failure.
     */
    void showProgressDialog(final SharingRequest request) {
        if (request.getListener() == null
                || request.getListener().getActivity() == null) {
            return;
        }

        Activity activity = request.getListener().getActivity();

        try {
            // An existing dialog is reused, so its title, message and cancel handler still belong
            // to the request that created it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(R.string.please_wait);
                progressDialog.setMessage(getText(getShareMessage(request.sticker)));
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hideProgressDialog();
                        cancel(request.id);
                    }
                });
            }
            progressDialog.show();
        } catch (Exception e) {
            FenravioLog.e(TAG + "Activity probably already gone", e);
        }
    }

    @StringRes
    public static int getShareMessage(Sticker sticker) {
        return sticker.kind() == Kind.sticker ? R.string.drawing_your_sticker : R.string.drawing_your_gif;
    }

    void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                FenravioLog.e(TAG + "Probably already dismissed", e);
            }
        }
        // Cleared even when the dialog was not showing, so the next share builds a fresh dialog
        // for its own request.
        progressDialog = null;
    }


    void toast(int resourceId) {
        if (!cancelled)
            Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Report failures, such as Crashlytics not being set up, are logged instead of being passed on
     * to the share flow.
     */
    private static void logException(Exception e) {
        try {
            Crashlytics.getInstance().core.logException(e);
        } catch (Exception ex) {
            FenravioLog.e(TAG + "Crashlytics not initialized?", ex);
        }
    }


    /**
     * getActivity may return null, which disables the progress dialog and sends Messenger shares
     * through MessengerShareActivity_.
     */
    public interface Listener {
        Activity getActivity();
        void onDone(boolean success);
    }
}
