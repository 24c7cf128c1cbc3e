/*
 * Robolectric tests of StickerShareHelper's share modes, the veil it shows while a download is
 * slow, and CacheEnforcer. The shared callback appends to ready either the clipboard's first item,
 * when onClipboardReady fires, or the shared file. Each share therefore clears ready, starts and
 * awaits the first entry. Every test begins from StandIn.freshProcess and sticker 1001, with
 * StandIn started once for the class.
 */
package com.fenravio.stickerpicker.helper;

import static com.fenravio.testing.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.fenravio.library.Fenravio;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.stickerpicker.data.ChatAppsData.ShareMode;
import com.fenravio.testing.Capture;
import com.fenravio.testing.StandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StickerShareHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> ready = new ArrayList<>();
    /**
     * The clip is read at the moment onClipboardReady fires, not later when the test asserts on
     * it.
     */
    private final StickerShareHelper.Callback callback = new StickerShareHelper.Callback() {
        @Override
        public void onClipboardReady() {
            ready.add(clip());
        }

        @Override
        public void onShareReady(File file) {
            ready.add(file);
        }
    };
    private Sticker sticker;

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Before
    public void loadSticker() {
        StandIn.freshProcess();
        sticker = StandIn.sticker(1001);
    }

    @Test
    public void eachShareModeHandsOnTheSticker() {
        String url = StandIn.URL + "/p7s/rt";
        // Each mode hands on the same asset URL in a different form: plain text, an img tag
        // linking to it, an img tag with the PNG inlined as a base64 data URL, or a content URI.
        assertEquals(url, share(ShareMode.COPY_TEXT_ONLY, null).getText().toString());
        assertEquals("<img src=\"" + url + "\"/>", share(ShareMode.COPY_HTML_LINK_URL, null).getHtmlText());
        assertTrue(share(ShareMode.COPY_HTML_DATA_URL, null).getHtmlText().startsWith("<img src=\"data:image/png;base64,iVBOR"));
        // With a target package, COPY_CP_URI hands out a URI of the app's stickers provider, which
        // reports image/png for it.
        Uri uri = share(ShareMode.COPY_CP_URI, "com.whatsapp").getUri();
        assertEquals("content", uri.getScheme());
        assertEquals("fm.guillaume.pleymojis.stickers", uri.getAuthority());
        assertEquals("image/png", app.getContentResolver().getType(uri));

        View veil = new View(app);
        // An invisible veil lets the test see whether the helper shows it; with StandIn's quick
        // reply it is expected to stay invisible.
        veil.setVisibility(View.INVISIBLE);
        ready.clear();
        StickerShareHelper.shareSticker(sticker, veil, "com.whatsapp", callback, app, ShareMode.SHARE_FILE_INTENT);
        await(() -> !ready.isEmpty());
        // SHARE_FILE_INTENT reports the downloaded file through onShareReady, and the file must
        // not be empty.
        assertTrue(((File) ready.get(0)).length() > 0);
        assertEquals(View.INVISIBLE, veil.getVisibility());
    }

    @Test
    public void aLargeFileIsSharedAsALinkAndASlowOneShowsTheVeil() {
        final CountDownLatch veilShown = new CountDownLatch(1);
        HttpServer server = StandIn.local(exchange -> {
            // Slow: the file comes only once the veil shows.
            StandIn.hold(veilShown);
            // The test expects a body of this size to be shared as a link rather than inlined.
            byte[] image = new byte[60000];
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Asset URLs now point at the local server, which is why the expected link below starts
        // with its host.
        Fenravio.init(new Fenravio.Builder(app, "pleymojis", "user", "secret").setAssetsBaseUrl(host));
        final View veil = new View(app);
        veil.setVisibility(View.INVISIBLE);
        StickerShareHelper.shareSticker(sticker, veil, null, callback, app, ShareMode.COPY_HTML_DATA_URL);
        // The reply is held until the veil shows, so counting down only afterwards proves the
        // helper shows the veil during a slow download.
        await(() -> veil.getVisibility() == View.VISIBLE);
        veilShown.countDown();
        await(() -> !ready.isEmpty());
        assertEquals("<img src=\"" + host + "/p7s/rt\"/>", ((ClipData.Item) ready.get(0)).getHtmlText());
        // The veil is hidden again once the share is ready.
        assertEquals(View.INVISIBLE, veil.getVisibility());
        server.stop(0);
    }

    @Test
    public void onlyCachedSuggestionsArePassedOn() {
        final Capture<List<Sticker>> first = new Capture<>();
        final List<Sticker> stickers = new ArrayList<>();
        stickers.add(sticker);
        // On the first pass the sticker is not yet cached, and an empty list is passed on.
        new CacheEnforcer(first, app).success(stickers);
        assertTrue(first.get().isEmpty());
        // Each poll builds a new CacheEnforcer over the same list, until one passes the sticker on
        // once it is cached.
        await(() -> {
            Capture<List<Sticker>> later = new Capture<>();
            new CacheEnforcer(later, app).success(stickers);
            return later.get().size() == 1;
        });
    }

    private ClipData.Item share(ShareMode mode, String packageName) {
        ready.clear();
        // No veil is given for these shares.
        StickerShareHelper.shareSticker(sticker, null, packageName, callback, app, mode);
        await(() -> !ready.isEmpty());
        return (ClipData.Item) ready.get(0);
    }

    private ClipData.Item clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0);
    }
}
