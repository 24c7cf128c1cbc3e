/*
 * Robolectric tests of FenravioApi's catalogue, user-pack and recent-sticker calls, and of its
 * caching, retries and item validation. Results arrive through Capture objects, whose get, results
 * and error the tests read. Most tests use the shared FenravioApi.get() against StandIn, which is
 * started once for the class. The rest start a local HttpServer with a handler written for the
 * case and build an API on it through apiAt, with or without the API cache. addPackBehindTheCache
 * changes server state over plain HTTP so that a cached list can be shown to be stale.
 */
package com.fenravio.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.fenravio.analytics.Tracker;
import com.fenravio.library.Fenravio;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.library.api.model.serialization.GsonFactory;
import com.fenravio.library.api.network.Network;
import com.fenravio.library.internal.Environment;
import com.fenravio.testing.Capture;
import com.fenravio.testing.StandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FenravioApiTest {

    /**
     * Sticker template with only the id left open as %d, and a single 70 by 70 PNG.
     */
    private static final String STICKER = "{\"id\":%d,\"kind\":\"sticker\",\"asset\":{\"sizes\":[[70,70]],\"types\":[\"image/png\"],\"locales\":[],\"mods\":[]}}";

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void catalogueCallsAnswerFromTheStandIn() {
        Capture<List<Pack>> packs = new Capture<>();
        FenravioApi.get().getPacks(packs);
        // The expected names, counts and ids are the ones StandIn serves for these calls.
        assertEquals("Greetings", packs.get().get(0).name);
        assertEquals(3, packs.get().get(0).stickers.size());

        Capture<List<Sticker>> popularGifs = new Capture<>();
        // Every sticker in the popular list asked for with Kind.gif must be of that kind.
        FenravioApi.get().getPopular(popularGifs, Kind.gif);
        for (Sticker sticker : popularGifs.get()) {
            assertEquals(Kind.gif, sticker.kind());
        }

        Capture<List<Channel>> channels = new Capture<>();
        FenravioApi.get().getChannels(channels);
        assertEquals(0xFFE91E63, channels.get().get(0).color);

        Capture<List<Sticker>> sad = new Capture<>();
        FenravioApi.get().getEmotion(sad, "sad", Kind.gif);
        assertEquals(2003, sad.get().get(0).id);

        final List<String> recommended = new ArrayList<>();
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        // The recommendation listener gets the view, the text it was given and the stickers; the
        // joined string records both the text and the count, expected to be two for this text.
        FenravioApi.get().stickerRecommendation(view, "hello there", (v, text, stickers) -> recommended.add(text + ":" + stickers.size()));
        StandIn.await(() -> !recommended.isEmpty());
        assertEquals("hello there:2", recommended.get(0));
    }

    @Test
    public void userPacksArePatchedIntoTheCachedList() {
        Capture<UserStickerPacks> mine = new Capture<>();
        // The user starts with no packs; getPacks then supplies the catalogue, whose second entry,
        // pack id 2, is added.
        FenravioApi.get().getUserPacks(mine);
        assertTrue(mine.get().userPacks.isEmpty());
        Capture<List<Pack>> packs = new Capture<>();
        FenravioApi.get().getPacks(packs);

        Capture<UserStickerPacks> added = new Capture<>();
        FenravioApi.get().addPackForUser(packs.get().get(1), added);
        assertTrue(added.get().contain(2));

        Capture<UserStickerPacks> cached = new Capture<>();
        // A fresh getUserPacks already contains pack 2, so the add's result was written into the
        // cached list and not only returned.
        FenravioApi.get().getUserPacks(cached);
        assertTrue(cached.get().contain(2));

        Capture<UserStickerPacks> deleted = new Capture<>();
        // Deleting goes by the user pack found for pack id 2 in the add result, and leaves the
        // list empty again.
        FenravioApi.get().deleteUserPack(added.get().getUserPack(2), deleted);
        assertTrue(deleted.get().userPacks.isEmpty());
    }

    @Test
    public void aCacheHitAnswersFirstAndRefreshesOnlyAfterAMinute() throws Exception {
        Capture<UserStickerPacks> first = new Capture<>();
        FenravioApi.get().getUserPacks(first);
        assertTrue(first.get().userPacks.isEmpty());
        // Pack 3 is added on the server directly, so the API's cached list is now stale.
        addPackBehindTheCache(3);

        Capture<UserStickerPacks> recent = new Capture<>();
        FenravioApi.get().getUserPacks(recent);
        // Only the first result is read: right after the first call it still comes from the cache
        // and has no packs.
        assertTrue(recent.results.get(0).userPacks.isEmpty());

        // Advances the main looper's clock by two minutes, so the cached list is older than the
        // minute the test name speaks of.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Capture<UserStickerPacks> later = new Capture<>();
        FenravioApi.get().getUserPacks(later);
        assertTrue(later.results.get(0).userPacks.isEmpty());
        // The later call answers twice: first with the stale cached list, then with a refreshed
        // one that holds pack 3.
        StandIn.await(() -> later.results.size() == 2);
        assertTrue(later.results.get(1).contain(3));
    }

    @Test
    public void recentStickersMoveToTheFrontAndStayAtThirty() {
        HttpServer server = StandIn.local(exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                // A POST is answered with its own body, so adding to recent gets back whatever
                // list the API sends.
                StandIn.respond(exchange, 200, new String(exchange.getRequestBody().readAllBytes()));
            } else {
                StringBuilder stickers = new StringBuilder();
                for (int id = 1; id <= 30; id++) {
                    stickers.append(id == 1 ? "" : ",").append(String.format(STICKER, id));
                }
                StandIn.respond(exchange, 200, "{\"stickers\":[" + stickers + "]}");
            }
        });
        // This API uses the cache, which is where the recent list is kept between calls.
        FenravioApi api = apiAt("http://127.0.0.1:" + server.getAddress().getPort(), true);
        Capture<List<Sticker>> recent = new Capture<>();
        api.getRecent(recent);
        assertEquals(30, recent.get().size());

        Capture<List<Sticker>> added = new Capture<>();
        // Index 4 holds id 5; moving it to the front gives 5, 1, 2, 3, 4, 6 and so on up to 30,
        // still thirty long.
        api.addStickerToRecent(recent.get().get(4), added);
        assertEquals(30, added.get().size());
        assertEquals(5, added.get().get(0).id);
        assertEquals(1, added.get().get(1).id);

        Capture<List<Sticker>> newcomer = new Capture<>();
        Sticker sticker = GsonFactory.create().fromJson(String.format(STICKER, 31), Sticker.class);
        // A sticker not yet in the list goes to the front and the last one drops: 31, 5, 1, 2, 3,
        // 4, 6 up to 29, so index 29 holds 29 and 30 is gone.
        api.addStickerToRecent(sticker, newcomer);
        assertEquals(30, newcomer.get().size());
        assertEquals(31, newcomer.get().get(0).id);
        assertEquals(29, newcomer.get().get(29).id);
        server.stop(0);
    }

    @Test
    public void aStickerAddedBeforeAnyRecentListIsCached() {
        HttpServer server = StandIn.local(exchange -> {
            boolean post = exchange.getRequestMethod().equals("POST");
            // GET always fails with 500, so no recent list is ever fetched, while POST echoes its
            // body.
            StandIn.respond(exchange, post ? 200 : 500, post ? new String(exchange.getRequestBody().readAllBytes()) : "{}");
        });
        FenravioApi api = apiAt("http://127.0.0.1:" + server.getAddress().getPort(), true);
        Capture<List<Sticker>> none = new Capture<>();
        api.getRecent(none);
        // With the fetch failed, the capture holds no list.
        assertNull(none.get());
        Capture<List<Sticker>> added = new Capture<>();
        api.addStickerToRecent(GsonFactory.create().fromJson(String.format(STICKER, 31), Sticker.class), added);
        // The add's result is not checked; what counts is that the next getRecent, whose fetch
        // still fails, gives the added sticker first.
        added.get();
        Capture<List<Sticker>> cached = new Capture<>();
        api.getRecent(cached);
        assertEquals(31, cached.get().get(0).id);
        server.stop(0);
    }

    @Test
    public void failedRequestsAreRetriedThenGivenUp() {
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = StandIn.local(exchange -> {
            int count = requests.incrementAndGet();
            // The channels call fails twice and gets an empty list on its third request; every
            // other path always gets 500.
            if (exchange.getRequestURI().getPath().endsWith("channels") && count >= 3) {
                StandIn.respond(exchange, 200, "{\"channels\":[]}");
            } else {
                StandIn.respond(exchange, 500, "{}");
            }
        });
        // No API cache here, so every call reaches the server and every attempt is counted.
        FenravioApi api = apiAt("http://127.0.0.1:" + server.getAddress().getPort(), false);
        Capture<List<Channel>> channels = new Capture<>();
        api.getChannels(channels);
        assertTrue(channels.get().isEmpty());
        // Three requests: two failures that are retried, then the success, after which no more are
        // sent.
        assertEquals(3, requests.get());

        // Counting from -100 lets the next call's requests be read off as the distance the counter
        // moves.
        requests.set(-100);
        Capture<List<Pack>> packs = new Capture<>();
        api.getPacks(packs);
        assertNull(packs.get());
        assertTrue(packs.error.getMessage().startsWith("500"));
        // From -100 to -95 is five requests, all answered 500, after which the call gives up with
        // no result and an error whose message starts with the status.
        assertEquals(-95, requests.get());
        server.stop(0);
    }

    @Test
    public void invalidItemsAreDropped() {
        // Same shape as the template, but its kind is video, which the test expects to be dropped.
        String invalidSticker = "{\"id\":9,\"kind\":\"video\",\"asset\":{\"sizes\":[[70,70]],\"types\":[\"image/png\"],\"locales\":[],\"mods\":[]}}";
        String logo = "{\"sizes\":{\"70x70\":\"a\",\"140x140\":\"b\",\"280x280\":\"c\"}}";
        HttpServer server = StandIn.local(exchange -> StandIn.respond(exchange, 200, "{\"sticker_packs\":["
                + "{\"id\":1,\"name\":\"kept\",\"logo\":" + logo + ",\"stickers\":[" + String.format(STICKER, 1) + "," + invalidSticker + "]},"
                + "{\"id\":2,\"name\":\"no logo\",\"stickers\":[]}]}"));
        Capture<List<Pack>> packs = new Capture<>();
        apiAt("http://127.0.0.1:" + server.getAddress().getPort(), false).getPacks(packs);
        assertEquals(1, packs.get().size());
        assertEquals(1, packs.get().get(0).stickers.size());
        server.stop(0);
    }

    /** A FenravioApi of its own on the given host, with or without the SDK's API cache. */
    private static FenravioApi apiAt(String host, boolean cached) {
        // A Network built on the shared Fenravio instance supplies the HTTP client and, when
        // cached is true, its API cache.
        Application app = RuntimeEnvironment.getApplication();
        Network network = new Network(new Environment(app), Fenravio.get());
        String endPoint = System.getProperty("fenravio.api.url");
        // The base URL is set only around init and put back afterwards, so other code reading the
        // property sees its former value; apiAt counts on init reading it during the call.
        System.setProperty("fenravio.api.url", host + "/api/");
        try {
            FenravioApi.init("pleymojis", new Tracker(app, "pleymojis", "user", "secret", "platform"), network.client, cached ? network.apiCache : null);
        } finally {
            System.setProperty("fenravio.api.url", endPoint);
        }
        // The test expects get to return the instance that init has just set up.
        return FenravioApi.get();
    }

    private static void addPackBehindTheCache(int packId) throws Exception {
        String user = Fenravio.get().getUserId();
        // Posts to the user's pack list on StandIn without going through FenravioApi, so none of
        // the API's state sees the change.
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIn.URL + "/api/pleymojis/users/" + user + "/user_sticker_packs").openConnection();
        connection.setRequestMethod("POST");
        // Basic auth made from the user id and nothing after the colon, base64-encoded.
        connection.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":").getBytes()));
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"user_sticker_pack\":{\"sticker_pack_id\":" + packId + "}}").getBytes());
        // The pack must be stored on the server before the test goes on.
        assertEquals(200, connection.getResponseCode());
    }
}
