/*
 * Null-tolerant checks over Validable models: isValid treats null as invalid, and cleanup filters
 * a list and descends into items that are Cleanable.
 */
package com.fenravio.library.api.validation;

import java.util.ArrayList;
import java.util.List;

public final class Sanitize {

    private Sanitize() {
    }

    public static boolean isValid(Validable validable) {
        return validable != null && validable.isValid();
    }

    /**
     * Returns a new list of the valid items, each Cleanable one cleaned. A null list gives an
     * empty one.
     */
    public static <T extends Validable> List<T> cleanup(List<T> items) {
        List<T> valid = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                // Only valid items are cleaned, so cleanup never runs on an item that isValid
                // refused. For example, a Pack with a null name is dropped untouched.
                if (isValid(item)) {
                    if (item instanceof Cleanable) {
                        ((Cleanable) item).cleanup();
                    }
                    valid.add(item);
                }
            }
        }
        return valid;
    }
}
