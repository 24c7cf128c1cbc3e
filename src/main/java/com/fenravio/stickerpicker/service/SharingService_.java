/*
 * Subclass that wires the service. It sets facebookManager in onCreate before the parent's setup,
 * and passes "share" intents with a requestId extra on to share. share runs on the worker thread,
 * so toast, done, and showing or hiding the dialog are each posted to a main-looper handler rather
 * than run in place. Posted calls run later in posting order, so the dialog show is queued ahead
 * of the matching hide. The call to share does not wait for them. IntentBuilder_ builds the
 * matching intent, setting the "share" action and the requestId extra.
 */
package com.fenravio.stickerpicker.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenravio.stickerpicker.capability.FacebookManager_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SharingService_ extends SharingService {
    /**
     * Bound to the main looper, so posted UI work runs on the main thread and not on the intent
     * worker.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        facebookManager = FacebookManager_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if ("share".equals(action)) {
            Bundle extras = intent.getExtras();
            // An intent without extras is dropped without starting a share.
            if (extras != null) {
                String requestIdExtra = extras.getString("requestId");
                super.share(requestIdExtra);
            }
        }
    }

    @Override
    public void toast(final int resourceId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SharingService_.super.toast(resourceId);
            }
        });
    }

    @Override
    public void done(final SharingRequest request, final boolean success) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SharingService_.super.done(request, success);
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SharingService_.super.hideProgressDialog();
            }
        });
    }

    @Override
    public void showProgressDialog(final SharingRequest request) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SharingService_.super.showProgressDialog(request);
            }
        });
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_> {


        public IntentBuilder_(Context context) {
            super(context, SharingService_.class);
        }

        /**
         * Sets the same action string and extra key that onHandleIntent checks.
         */
        public IntentBuilder_ share(String requestId) {
            action("share");
            requestId(requestId);
            return this;
        }

        public IntentBuilder_ requestId(String requestId) {
            return super.extra("requestId", requestId);
        }

    }
}
