/*
 * Predicate matching values equal to a fixed reference, where a null reference matches only null.
 */
package com.fenravio.ui.util;

import com.android.internal.util.Predicate;

public class EqualPredicate<T> implements Predicate<T> {
   private final T reference;

   public EqualPredicate(T reference) {
      this.reference = reference;
   }

   @Override
   public boolean apply(T other) {
      return reference == null ? other == null : reference.equals(other);
   }
}
