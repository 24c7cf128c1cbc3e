/*
 * Lets a parsed model report whether it has the fields it needs.
 */
package com.fenravio.library.api.validation;

public interface Validable {
    boolean isValid();
}
