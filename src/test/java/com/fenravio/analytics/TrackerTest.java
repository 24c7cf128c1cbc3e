package com.fenravio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenravio.analytics.database.EventDatabase;
import com.fenravio.library.Fenravio;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.testing.Capture;
import com.fenravio.testing.StandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void eventsAreUploadedSignedThenDeleted() {
        Capture<List<Pack>> packs = new Capture<>();
        // packs.get() then reads the result that getPacks delivered into the Capture.
        FenravioApi.get().getPacks(packs);
        String user = Fenravio.get().getUserId();
        Fenravio.get().trackInsertionForSticker(packs.get().get(0).stickers.get(0), StickerSize.LARGE, InsertionOrigin.forPack(1));
        // The wait also expects exactly one initialization event for this user alongside the
        // insertion.
        StandIn.await(() -> StandIn.eventCount("insertions", user) == 1 && StandIn.eventCount("initializations", user) == 1);
        // A count of zero afterwards shows that the uploaded events were removed from the local
        // database.
        StandIn.await(() -> EventDatabase.getInstance(RuntimeEnvironment.getApplication()).getEventCount() == 0);
    }

    @Test
    public void uploadsAreRetriedAndSentInBatchesOfAHundred() throws Exception {
        final AtomicInteger attempts = new AtomicInteger();
        final List<Integer> batches = new CopyOnWriteArrayList<>();
        final List<String> origins = new CopyOnWriteArrayList<>();
        final CountDownLatch allLogged = new CountDownLatch(1);
        // A second server, local to this test, counts upload attempts and fails only the first
        // one.
        HttpServer server = StandIn.local(exchange -> {
            // Each request body is gzipped JSON with an events array.
            Reader body = new InputStreamReader(new GZIPInputStream(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonArray events = new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("events");
            // getAndIncrement makes only attempt 0 fail, even when requests overlap.
            if (attempts.getAndIncrement() == 0) {
                // The first upload may start before all events are logged: its failure is held
                // until they are, so the retry finds a full batch.
                StandIn.hold(allLogged);
                StandIn.respond(exchange, 500, "{}");
            } else {
                batches.add(events.size());
                // Records the origin of the batch's last event as raw JSON, so a string keeps its
                // quotes: gallery_home is stored as "gallery_home".
                origins.add(String.valueOf(events.get(events.size() - 1).getAsJsonObject().getAsJsonObject("data").get("origin")));
                StandIn.respond(exchange, 200, "{\"status\":200}");
            }
        });
        URL standIn = Tracker.httpThread.url;
        Tracker.httpThread.url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/v2/batches");
        try {
            Tracker tracker = new Tracker(RuntimeEnvironment.getApplication(), "pleymojis", "batch-user", "unused", "platform");
            for (int i = 0; i < 150; i++) {
                tracker.trackPackView(i, InsertionOrigin.Name.gallery_home.name(), null);
            }
            // The check uses >= 150 to allow for events that other tests left in the shared
            // database.
            StandIn.await(() -> EventDatabase.getInstance(RuntimeEnvironment.getApplication()).getEventCount() >= 150);
            // Releasing the latch lets the held first upload answer 500, so the retry finds all
            // 150 events logged.
            allLogged.countDown();
            // 150 events at up to 100 per batch need at least two successful batches, 100 and then
            // 50.
            StandIn.await(() -> batches.size() >= 2 && EventDatabase.getInstance(RuntimeEnvironment.getApplication()).getEventCount() == 0);
            // A full first successful batch shows that the cap of 100 is applied.
            assertEquals(100, (int) batches.get(0));
            assertEquals("\"gallery_home\"", origins.get(0));
            // More attempts than successful batches shows that the failed upload was retried
            // rather than dropped.
            assertTrue(attempts.get() > batches.size());
        } finally {
            Tracker.httpThread.url = standIn;
            // stop(0) closes the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    @Test
    public void originsAndReservedKeysAreChecked() {
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication(), "pleymojis", "user", "unused", "platform");
        try {
            // "nowhere" is not an origin name, so the tracker must throw here.
            tracker.trackPackAdd(1, "nowhere", null);
            fail("An unknown origin is refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // session_id is a reserved key, so passing it in the extra data must throw.
            tracker.trackInitialization(java.util.Collections.<String, Object>singletonMap("session_id", "mine"));
            fail("A reserved key is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
