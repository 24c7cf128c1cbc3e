/*
 * Receives an API call's outcome through one method for success and one for failure.
 */
package com.fenravio.library.api;

/**
 * Result of an API call: success with the model, or failure with the error.
 */
public interface Callback<T> {
    void success(T t);

    void failure(RuntimeException error);
}
