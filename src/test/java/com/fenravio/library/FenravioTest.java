/*
 * Tests SDK startup bookkeeping and asset loading against the StandIn server. The startup test
 * expects an earlier init for this application, so the session count already stands at 1. The
 * asset tests run file calls on a single worker thread and poll with StandIn.await until results
 * arrive.
 */
package com.fenravio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.testing.Capture;
import com.fenravio.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class FenravioTest {

    /**
     * A single thread runs the background calls in the order they are submitted.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void initCountsSessionsAndTracksInitializationAtMostHourly() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // An earlier init must have stored a tracking time; it is read here to compare after the
        // second init.
        long tracked = preferences.getLong("KEY_LAST_INIT_TRACKED_TIME", 0);
        assertTrue(tracked > 0);
        assertEquals(1, preferences.getLong("KEY_SESSION_COUNT", 0));

        // A second init raises the session count to 2 but keeps the stored time, since the hourly
        // window has not passed.
        Fenravio.init(new Fenravio.Builder(RuntimeEnvironment.getApplication(), "pleymojis", "user", "secret"));
        assertEquals(2, preferences.getLong("KEY_SESSION_COUNT", 0));
        assertEquals(tracked, preferences.getLong("KEY_LAST_INIT_TRACKED_TIME", 0));
    }

    @Test
    public void assetsLoadFromTheAssetHost() throws Exception {
        Capture<List<Pack>> packs = new Capture<>();
        FenravioApi.get().getPacks(packs);
        final Sticker sticker = packs.get().get(1).stickers.get(0);

        UrlBuilder builder = sticker.urlBuilder().size(140, 140).whiteBackground().type(AssetType.IMAGE_PNG);
        // The expected URL and tag are fixed strings, so any change to the builder's encoding must
        // also update them here.
        assertEquals(StandIn.URL + "/p3w/wb/rw", builder.build().toString());
        assertEquals("[s:p3w/wb/rw]", builder.buildTag());

        // getAssetFile runs off the main thread; the file name takes its PNG extension from the
        // builder's type.
        File file = background(() -> Fenravio.get().getAssetFile(builder, true));
        assertTrue(file.getName().endsWith(".png"));
        assertTrue(file.length() > 0);

        final int size = 70;
        // Size 70 is not cached before cache is called. cache returns at once, so isCached is
        // polled until it turns true.
        assertFalse(background(() -> Fenravio.get().isCached(sticker, size)));
        Fenravio.get().cache(sticker, size, RuntimeEnvironment.getApplication());
        StandIn.await(() -> background(() -> Fenravio.get().isCached(sticker, size)));

        // A started activity gives the logo view a window and a context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView logo = new ImageView(activity);
        activity.setContentView(logo);
        Fenravio.get().loadPackLogoAsset(packs.get().get(0), logo, StickerSize.SMALL, activity, true);
        // The wait passes only once the drawable's class is something other than BitmapDrawable.
        StandIn.await(() -> logo.getDrawable() != null && !logo.getDrawable().getClass().getSimpleName().equals("BitmapDrawable"));
    }

    /** Runs a call on a worker thread, as the SDK's file calls must, while the main looper runs. */
    private static <T> T background(Callable<T> call) {
        // The future is polled, so the test thread keeps running StandIn.await instead of blocking
        // in get.
        final Future<T> future = worker.submit(call);
        StandIn.await(future::isDone);
        try {
            return future.get();
        } catch (Exception e) {
            // Any failure, including the call's own exception wrapped by get, is rethrown
            // unchecked so that lambdas can use this helper.
            throw new IllegalStateException(e);
        }
    }
}
