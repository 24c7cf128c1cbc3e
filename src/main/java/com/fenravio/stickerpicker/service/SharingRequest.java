/*
 * Holds one sticker share, which is passed between the caller and the SharingService worker
 * thread. The worker blocks in waitUntilReady until both a listener and a target app have been
 * supplied, or the request is cancelled. Each setter and cancel calls notify on the shared lock to
 * wake that waiter. The random id is the key the service uses to find the request again.
 */
package com.fenravio.stickerpicker.service;

import android.support.annotation.NonNull;

import com.fenravio.library.api.model.Sticker;

import java.util.UUID;

public class SharingRequest {
    /**
     * Monitor used only for wait and notify; the readiness state itself is held in the fields
     * below.
     */
    private final Object lock = new Object();
    private SharingService.Listener listener;
    private TargetApp targetApp;
    private boolean cancelled = false;
    public final Sticker sticker;
    public final String origin;
    public final String id = UUID.randomUUID().toString();
    public final boolean isFacebookPicking;

    public SharingRequest(@NonNull Sticker sticker, @NonNull String origin, boolean facebookPicking) {
        this.sticker = sticker;
        this.origin = origin;
        this.isFacebookPicking = facebookPicking;
    }

    /**
     * Re-checks under the lock before waiting, so a setter that ran between the outer check and
     * the wait is not missed. Each wait lasts at most 100 seconds before the state is checked
     * again. Returns false when cancelled, even if the listener and target were already set.
     */
    public boolean waitUntilReady() throws InterruptedException {
        while (!isReady())
            synchronized (lock) {
                if (!isReady()) lock.wait(100 * 1000);
            }
        return !cancelled;
    }

    public boolean isReady() {
        return (listener != null && targetApp != null) || cancelled;
    }


    public SharingService.Listener getListener() {
        return listener;
    }

    public void setListener(@NonNull SharingService.Listener listener) {
        this.listener = listener;
        aLittleBitMoreReady();
    }

    public TargetApp getTargetApp() {
        return targetApp;
    }

    public void setTargetApp(@NonNull TargetApp targetApp) {
        this.targetApp = targetApp;
        aLittleBitMoreReady();
    }

    public void cancel() {
        cancelled = true;
        aLittleBitMoreReady();
    }

    /**
     * notify wakes a single waiter, which is enough because only the service thread handling this
     * request waits on it.
     */
    private void aLittleBitMoreReady() {
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public String toString() {
        return "SharingRequest{" +
                "sticker=" + sticker +
                ",origin=" + origin +
                ",facebookPicking=" + isFacebookPicking +
                ",listener=" + listener +
                ",targetApp=" + targetApp +
                ",cancelled=" + cancelled +
                '}';
    }
}
