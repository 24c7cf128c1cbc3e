/*
 * Callback contract taking one value and returning nothing, implemented by callers.
 */
package com.fenravio.ui.util;

public interface Consumer<T> {
   void accept(T t);
}
