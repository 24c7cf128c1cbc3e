/*
 * Callback contract taking two values and returning nothing, implemented by callers.
 */
package com.fenravio.ui.util;

public interface BiConsumer<T, U> {
   void accept(T t, U u);
}
