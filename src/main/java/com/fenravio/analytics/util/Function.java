/*
 * Single-method transform from a T to an R.
 */
package com.fenravio.analytics.util;

public interface Function<T, R> {
    R apply(T t);
}
