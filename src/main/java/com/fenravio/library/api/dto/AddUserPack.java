package com.fenravio.library.api.dto;

/**
 * Serialized by Gson as {"user_sticker_pack":{"sticker_pack_id":n}}.
 */
public class AddUserPack {
    // member name is defined by api
    public Embeded user_sticker_pack = new Embeded();
    public class Embeded { // member name is defined by api
        public int sticker_pack_id;
    }
}
