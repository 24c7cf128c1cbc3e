/*
 * Wraps a sticker-list callback so that only stickers already cached at the suggestion size reach
 * it. On success, a background task on the shared pool checks each sticker against the cache at
 * that pixel size. It keeps the cached ones and starts caching the rest. It then hands the
 * filtered list to the wrapped callback. Failures pass straight through, without going through the
 * background task.
 */
package com.fenravio.stickerpicker.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.android.inputmethod.latin.R;
import com.fenravio.library.Fenravio;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.util.Android;

import java.util.ArrayList;
import java.util.List;

public class CacheEnforcer implements Callback<List<Sticker>> {

    private final Callback<List<Sticker>> wrappedCallback;

    private final Context context;

    public CacheEnforcer(Callback<List<Sticker>> wrappedCallback, Context context) {
        this.wrappedCallback = wrappedCallback;
        this.context = context;
    }

    @Override
    public void success(final List<Sticker> stickers) {
        new AsyncTask<Void, Void, List<Sticker>>() {
            @Override
            protected List<Sticker> doInBackground(Void... params) {
                List<Sticker> cachedStickers = new ArrayList<Sticker>();
                // The size is read from a dimension resource, so both the cache check and the
                // caching use the same pixel size.
                int targetSize = Android.pixelSize(context, R.dimen.sticker_suggestion_size);
                for (Sticker sticker : stickers) {
                    if (Fenravio.get().isCached(sticker, targetSize)) {
                        cachedStickers.add(sticker);
                    } else {
                        // Uncached stickers are left out of this delivery even though caching is
                        // started for them here.
                        Fenravio.get().cache(sticker, targetSize, context);
                    }
                }
                return cachedStickers;
            }

            @Override
            protected void onPostExecute(List<Sticker> stickers) {
                // Runs on the main thread after the filtering; an empty or fully uncached input
                // passes on an empty list.
                wrappedCallback.success(stickers);
            }
        }.executeOnExecutor(Android.FENRAVIO_POOL_EXECUTOR);
    }

    @Override
    public void failure(RuntimeException error) {
        wrappedCallback.failure(error);
    }
}
