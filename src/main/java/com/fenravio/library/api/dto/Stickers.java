/*
 * Gson target that maps the "stickers" array to a list of stickers, which stays empty when the key
 * is absent.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Sticker;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Stickers {
    @SerializedName("stickers") public List<Sticker> stickers = new ArrayList<>();
}
