package com.fenravio.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenravio.standin.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server once per JVM on the port that the build's settings name, and waits
 * on the main looper the way the app's callbacks arrive.
 */
public final class StandIn {

    public static final String URL = "http://127.0.0.1:" + System.getProperty("standin.port");

    private StandIn() {
    }

    public static void start() {
        try {
            new StandInServer(Integer.parseInt(System.getProperty("standin.port")));
        } catch (BindException alreadyRunning) {
            // Started by an earlier test of this JVM.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The events that the stand-in accepted so far. */
    public static JsonArray events() {
        try (InputStreamReader in = new InputStreamReader(new URL(URL + "/v2/batches").openStream())) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("events");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
