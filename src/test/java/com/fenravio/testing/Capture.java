/*
 * Records what an API callback receives so a test can wait for it: success appends every result,
 * failure keeps the latest error, and get drives the main looper through StandIn.await until
 * either arrives.
 */
package com.fenravio.testing;

import com.fenravio.library.api.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every result an API callback gets.
 */
public class Capture<T> implements Callback<T> {

    public final List<T> results = new ArrayList<>();
    public RuntimeException error;

    @Override
    public void success(T t) {
        results.add(t);
    }

    @Override
    public void failure(RuntimeException error) {
        this.error = error;
    }

    public boolean done() {
        return !results.isEmpty() || error != null;
    }

    /** Waits for the first result. */
    public T get() {
        StandIn.await(this::done);
        // When only a failure arrived this returns null, and the exception stays in error.
        return results.isEmpty() ? null : results.get(0);
    }
}
