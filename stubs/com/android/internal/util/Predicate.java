package com.android.internal.util;

/**
 * Stand-in for the hidden framework interface of that name, which android-all 15 no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
