/*
 * Gson target that maps the "sticker_packs" array to a list of packs, which stays empty when the
 * key is absent.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Pack;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickerPacks {
    @SerializedName("sticker_packs") public List<Pack> packs = new ArrayList<>();
}
