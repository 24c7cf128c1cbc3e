package com.fenravio.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.standin.StandInServer;
import com.fenravio.stickerpicker.capability.FacebookManager_;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server once per JVM on the port that the build's settings name, and waits
 * on the main looper the way the app's callbacks arrive.
 */
public final class StandIn {

    /**
     * Built from the standin.port system property when the class loads, so that property must be
     * set before any test touches this class.
     */
    public static final String URL = "http://127.0.0.1:" + System.getProperty("standin.port");

    private StandIn() {
    }

    public static void start() {
        try {
            // The server object is not kept. parseInt throws NumberFormatException when the
            // property is missing.
            new StandInServer(Integer.parseInt(System.getProperty("standin.port")));
        } catch (BindException alreadyRunning) {
            // Started by an earlier test of this JVM.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sticker of that id, as the API's pack list gives it. */
    public static Sticker sticker(int id) {
        Capture<List<Pack>> packs = new Capture<>();
        // Uses the app's own API client, and packs.get blocks through await until the list
        // arrives.
        FenravioApi.get().getPacks(packs);
        for (Pack pack : packs.get()) {
            for (Sticker sticker : pack.stickers) {
                if (sticker.id == id) {
                    return sticker;
                }
            }
        }
        throw new IllegalArgumentException("No sticker " + id);
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A 15-second wall-clock deadline, checked once per round; fail throws and so ends the
        // loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            // Each round moves the looper's clock on by 100 ms, running tasks that have come due.
            // It then sleeps 20 ms of real time so work on other threads can progress and post
            // back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A server of the test's own on 127.0.0.1, on a free port. */
    public static HttpServer local(HttpHandler handler) {
        try {
            // Port 0 lets the system pick a free port, which callers read back with
            // getAddress().getPort(); a backlog of 0 means the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", handler);
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds a test server's answer until the test counts the latch down. */
    public static void hold(CountDownLatch latch) {
        try {
            // Returns after at most 15 seconds whether or not the latch reached zero, so the held
            // reply is sent either way.
            latch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The announced length is the byte count, not json.length(), which differs once a
        // character takes several UTF-8 bytes; the body is written in full before close.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Glide, its disk cache, its request managers, the file provider's roots and FacebookManager_
     * are set up once per process, while each Robolectric test is a new app with its own folders:
     * this makes the next use set them up for this test's app.
     */
    public static void freshProcess() {
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            clear(DiskLruCacheWrapper.class, "wrapper", null);
            // applicationManager is an instance field, so the owner is the retriever that get
            // returns; the other fields cleared here are static and take a null owner.
            clear(RequestManagerRetriever.class, "applicationManager", RequestManagerRetriever.get());
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            clear(FacebookManager_.class, "instance_", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** The events that the stand-in accepted so far. */
    private static JsonArray events() {
        try (InputStreamReader in = new InputStreamReader(new URL(URL + "/v2/batches").openStream())) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("events");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many accepted events of that collection the user has. */
    public static int eventCount(String collection, String user) {
        int count = 0;
        for (JsonElement event : events()) {
            // Counts an event only when its collection and its data.user_remote_id both equal the
            // arguments; every event is read as having both keys.
            if (event.getAsJsonObject().get("collection").getAsString().equals(collection)
                    && event.getAsJsonObject().getAsJsonObject("data").get("user_remote_id").getAsString().equals(user)) {
                count++;
            }
        }
        return count;
    }
}
