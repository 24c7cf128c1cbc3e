/*
 * Lets Sanitize.cleanup ask a valid item to filter its own contents in turn.
 */
package com.fenravio.library.api.validation;

/**
 * Drops the invalid parts it holds.
 */
public interface Cleanable {
    void cleanup();
}
