/*
 * Runs the Messenger share from its fields as soon as the activity is created. The fields must
 * already be set when this onCreate runs, which MessengerShareActivity_ ensures.
 */
package com.fenravio.stickerpicker.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.fenravio.stickerpicker.capability.Sharing;

/**
 * Shares a file with Messenger for callers that have no activity, such as the sharing service,
 * then closes. The sticker id is not passed on, so 0 is sent.
 */
public class MessengerShareActivity extends Activity {

    /**
     * Assigned from the intent extras by MessengerShareActivity_.
     */
    boolean isFacebookPicking;
    Uri uri;
    String origin;
    String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sharing.shareWithMessenger(isFacebookPicking, uri, this, mimeType, 0, origin);
        // In the picking case, shareWithMessenger has already called finish before this line runs.
        finish();
    }
}
