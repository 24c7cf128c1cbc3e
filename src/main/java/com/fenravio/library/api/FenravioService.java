/*
 * Retrofit interface declaring the sticker service's HTTP endpoints, relative to the base URL
 * FenravioApi builds. Each method returns an unstarted Call, which FenravioApi wraps in an
 * ApiRequest. Every method with a user path segment sends X-flg-useAuth, and every GET except
 * getRecommendations passes a cache key through the X-flg-cacheKey header.
 */
package com.fenravio.library.api;

import com.fenravio.library.api.dto.AddUserPack;
import com.fenravio.library.api.dto.AddUserRecent;
import com.fenravio.library.api.dto.Channels;
import com.fenravio.library.api.dto.StickerPacks;
import com.fenravio.library.api.dto.Stickers;
import com.fenravio.library.api.dto.UserStickerPack;
import com.fenravio.library.api.model.UserStickerPacks;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * This is package-private, and only FenravioApi creates it through Retrofit.
 */
interface FenravioService {

    /**
     * The two POSTs declare the JSON content type explicitly alongside the auth flag.
     */
    @Headers({"Content-Type: application/json; charset=utf-8", "X-flg-useAuth: true"})
    @POST("users/{user}/stickers/recent")
    Call<AddUserRecent> addStickerInRecent(@Path("user") String userId, @Body AddUserRecent data);

    @Headers({"Content-Type: application/json; charset=utf-8", "X-flg-useAuth: true"})
    @POST("users/{user}/user_sticker_packs")
    Call<UserStickerPack> addUserPack(@Path("user") String userId, @Body AddUserPack data);

    /**
     * Call<Void>: Retrofit does not convert any response body here.
     */
    @Headers("X-flg-useAuth: true")
    @DELETE("users/{user}/user_sticker_packs/{pack_id}")
    Call<Void> deleteUserPack(@Path("user") String userId, @Path("pack_id") int packId);

    /**
     * For cached GETs, X-flg-cacheKey must equal the key FenravioApi passes to setCache for the
     * same request.
     */
    @GET("channels/{channel_id}")
    Call<Stickers> getChannel(@Path("channel_id") int channelId, @Query("kinds") String kinds, @Header("X-flg-cacheKey") String cacheKey);

    @GET("channels")
    Call<Channels> getChannels(@Header("X-flg-cacheKey") String cacheKey);

    @GET("emotions/{emotion}")
    Call<Stickers> getEmotion(@Path("emotion") String emotion, @Query("kinds") String kinds, @Header("X-flg-cacheKey") String cacheKey);

    @GET("sticker_packs")
    Call<StickerPacks> getPacks(@Header("X-flg-cacheKey") String cacheKey);

    @GET("stickers/popular")
    Call<Stickers> getPopular(@Query("kinds") String kinds, @Header("X-flg-cacheKey") String cacheKey);

    @Headers("X-flg-useAuth: true")
    @GET("users/{user}/stickers/recent")
    Call<Stickers> getRecent(@Path("user") String userId, @Query("kinds") String kinds, @Header("X-flg-cacheKey") String cacheKey);

    /**
     * Sends no cache key header. The text travels as a path segment, which Retrofit URL-encodes by
     * default.
     */
    @GET("stickers/recommend/{text}")
    Call<Stickers> getRecommendations(@Path("text") String text, @Query("kinds") String kinds);

    @Headers("X-flg-useAuth: true")
    @GET("users/{user}/user_sticker_packs")
    Call<UserStickerPacks> getUserPacks(@Path("user") String userId, @Header("X-flg-cacheKey") String cacheKey);
}
