/*
 * Gson target whose "user_sticker_pack" object is read into one user pack, null when absent.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.UserPack;
import com.google.gson.annotations.SerializedName;

public class UserStickerPack {
    @SerializedName("user_sticker_pack") public UserPack userPack;
}
