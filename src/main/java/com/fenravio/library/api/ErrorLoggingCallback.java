/*
 * Base callback whose failure handler is fixed to log the error; subclasses supply the rest, such
 * as success.
 */
package com.fenravio.library.api;

import com.fenravio.library.FenravioLog;

public abstract class ErrorLoggingCallback<T> implements Callback<T> {
    @Override public final void failure(RuntimeException error) {
        FenravioLog.e("Callback error", error);
    }
}
