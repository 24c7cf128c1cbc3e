/*
 * Gson target for a response whose "channels" array is read into a list that stays empty when the
 * key is absent.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.api.model.Channel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Channels {
    @SerializedName("channels") public List<Channel> channels = new ArrayList<>();
}
