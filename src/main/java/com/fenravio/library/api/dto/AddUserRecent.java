package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Sticker;

/**
 * Gson request body whose single key is "sticker".
 */
public class AddUserRecent {
    // member name is defined by api
    public Sticker sticker;
}
