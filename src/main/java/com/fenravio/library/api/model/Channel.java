/*
 * A GIF channel model filled from JSON, with ColorAdapter turning its color object into an int. It
 * counts as valid only when it has a name and a valid logo.
 */
package com.fenravio.library.api.model;

import com.fenravio.library.api.dto.ColorAdapter;
import com.fenravio.library.api.validation.Sanitize;
import com.fenravio.library.api.validation.Validable;
import com.google.gson.annotations.JsonAdapter;

/**
 * A GIF channel. Its color arrives as {"hex":"RRGGBB"}.
 */
public class Channel implements Validable {

    public int id;
    public String name;
    @JsonAdapter(ColorAdapter.class)
    public int color;
    public Image logo;

    @Override
    public boolean isValid() {
        // A null logo fails through Sanitize.isValid, so Sanitize.cleanup drops a channel that has
        // no logo.
        return name != null && Sanitize.isValid(logo);
    }

    @Override
    public String toString() {
        return "Channel(id=" + id + ",name=" + name + ")";
    }
}
