/*
 * Starts MessengerShareActivity with its inputs as intent extras and reads them back. Each
 * IntentBuilder_ setter puts its value under the same key that injectExtras_ reads, so a key
 * renamed in one place must be renamed in the other. Missing extras leave the fields at false or
 * null.
 */
package com.fenravio.stickerpicker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Reads the extras into the fields before the base onCreate uses them.
 */
public final class MessengerShareActivity_ extends MessengerShareActivity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        injectExtras_();
        super.onCreate(savedInstanceState);
    }

    private void injectExtras_() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFacebookPicking = extras.getBoolean("isFacebookPicking");
            uri = extras.getParcelable("uri");
            origin = extras.getString("origin");
            mimeType = extras.getString("mimeType");
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MessengerShareActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity, the result comes back to that activity. From any other context
            // startActivity is used instead, so no result is returned to the caller.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ isFacebookPicking(boolean isFacebookPicking) {
            return super.extra("isFacebookPicking", isFacebookPicking);
        }

        public IntentBuilder_ uri(Uri uri) {
            // The Uri travels as a Parcelable under "uri", which injectExtras_ reads with
            // getParcelable.
            return super.extra("uri", uri);
        }

        public IntentBuilder_ origin(String origin) {
            return super.extra("origin", origin);
        }

        public IntentBuilder_ mimeType(String mimeType) {
            return super.extra("mimeType", mimeType);
        }
    }
}
