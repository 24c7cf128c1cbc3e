/*
 * Singleton client for the sticker service: init builds a Retrofit service, a request queue and a
 * cache holder, and get hands it out, so init must run before any request. Each public method
 * wraps one FenravioService call in an ApiRequest, attaches the shared queue and a retry count,
 * and runs it with the caller's callback. Reads also attach a cache entry under the same key they
 * send as the X-flg-cacheKey header. Writes (adding a pack or a recent sticker, deleting a pack)
 * attach no cache; their adapters patch the cached user-pack list or recent lists locally. User
 * paths and keys take the current user id from Fenravio.get().
 */
package com.fenravio.library.api;

import android.support.annotation.Keep;
import android.widget.EditText;

import com.fenravio.analytics.Tracker;
import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.api.dto.AddUserPack;
import com.fenravio.library.api.dto.AddUserRecent;
import com.fenravio.library.api.dto.Channels;
import com.fenravio.library.api.dto.StickerPacks;
import com.fenravio.library.api.dto.Stickers;
import com.fenravio.library.api.dto.UserStickerPack;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.library.api.model.serialization.GsonFactory;
import com.fenravio.library.api.network.ApiCall;
import com.fenravio.library.api.network.ApiRequest;
import com.fenravio.library.api.network.ApiResponseAdapter;
import com.fenravio.library.api.network.Cache;
import com.fenravio.library.api.network.priority.ApiQueue;
import com.fenravio.library.api.network.priority.Priority;
import com.fenravio.library.recommendation.RecommendationListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class FenravioApi {

    /**
     * Default base; the constructor appends the domain and a slash to form Retrofit's base URL.
     */
    private static final String API_END_POINT = "https://api-host.example/api/";
    /**
     * Cap on each cached recent list; addRecentResponseAdapter trims anything past this after
     * inserting.
     */
    private static final int MAX_RECENT_STICKERS = 30;

    /**
     * Replaced by every call to init; get throws until the first one.
     */
    private static FenravioApi sInstance;

    private final FenravioService service;
    private final ApiQueue apiQueue;
    private final Cache cache;
    private final Tracker tracker;

    /**
     * Runs on a successful add: inserts the new pack at the front of the cached user-pack list and
     * saves it back. If nothing is cached yet, it builds no list and returns null.
     */
    private final ApiResponseAdapter<UserStickerPack, UserStickerPacks> addPackResponseAdapter = new ApiResponseAdapter<UserStickerPack, UserStickerPacks>() {
        @Override
        public UserStickerPacks getResponse(UserStickerPack stickerPack) {
            String cacheKey = userStickerPacksCacheKey();
            UserStickerPacks userStickerPacks = cache.get(cacheKey, UserStickerPacks.class);
            if (userStickerPacks != null) {
                userStickerPacks.userPacks.add(0, stickerPack.userPack);
                cache.save(cacheKey, userStickerPacks);
            }
            return userStickerPacks;
        }
    };

    /**
     * Updates every cached recent list that could hold the added sticker, found through the kinds
     * strings recorded in recentCacheKeyKinds. The returned list is the one whose key is exactly
     * the sticker's kind name, or null if no such key was ever built.
     */
    private final ApiResponseAdapter<AddUserRecent, List<Sticker>> addRecentResponseAdapter = new ApiResponseAdapter<AddUserRecent, List<Sticker>>() {
        @Override
        public List<Sticker> getResponse(AddUserRecent result) {
            List<Sticker> returnValue = null;
            String stickerKind = result.sticker.kind().name();
            for (String kind : recentCacheKeyKinds) {
                // Substring test: a kinds string that contains the kind name matches. For a
                // sticker of kind "sticker", both the key for that kind alone and a joined key
                // containing it are updated. A null entry is not skipped.
                if (kind != null && !kind.contains(stickerKind)) {
                    continue;
                }
                // Re-adding a kind already in the set leaves it unchanged, so the loop over it
                // goes on.
                String cacheKey = recentStickersCacheKey(kind);
                Stickers recentStickers = cache.get(cacheKey, Stickers.class);
                if (recentStickers == null) {
                    // No cached list yet: start an empty one so the sticker is still recorded
                    // locally.
                    recentStickers = new Stickers();
                }
                List<Sticker> stickers = recentStickers.stickers;
                // Removes every copy equal to the sticker, then puts it first, so it appears once
                // and is the most recent.
                stickers.removeAll(Collections.singleton(result.sticker));
                stickers.add(0, result.sticker);
                // Example: 30 cached stickers plus a new one make 31, and subList(30, 31).clear()
                // drops the oldest, leaving 30. A sticker that was already present keeps the size
                // unchanged.
                if (stickers.size() > MAX_RECENT_STICKERS) {
                    stickers.subList(MAX_RECENT_STICKERS, stickers.size()).clear();
                }
                cache.save(cacheKey, recentStickers);
                // Other matching lists are only saved; with a null kind this test is false.
                if (stickerKind.equals(kind)) {
                    returnValue = recentStickers.stickers;
                }
            }
            return returnValue;
        }
    };
    /**
     * Every kinds string this instance has turned into a recent cache key, so later adds can find
     * the lists to update. Entries are only ever added.
     */
    private HashSet<String> recentCacheKeyKinds = new HashSet<>();

    /**
     * The queue is keyed by the end point's host. HttpUrl.parse returns null for a malformed URL,
     * so a bad property value fails here with a NullPointerException.
     */
    private FenravioApi(String domain, Tracker tracker, OkHttpClient client, Cache apiCache) {
        // The "fenravio.api.url" setting replaces the default end point, e.g. with a local server.
        String endPoint = System.getProperty("fenravio.api.url", API_END_POINT);
        apiQueue = new ApiQueue(client.dispatcher(), HttpUrl.parse(endPoint).host());
        // For domain "demo", the base is the end point followed by "demo/". Retrofit requires a
        // base URL ending in a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endPoint + domain + "/")
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.create()))
                .client(client)
                .build();
        service = retrofit.create(FenravioService.class);
        cache = apiCache;
        this.tracker = tracker;
    }

    /**
     * Each call builds a fresh instance, dropping the previous one along with its recorded recent
     * kinds.
     */
    public static void init(String domain, Tracker tracker, OkHttpClient client, Cache apiCache) {
        sInstance = new FenravioApi(domain, tracker, client, apiCache);
    }

    public static FenravioApi get() {
        if (sInstance == null) {
            // A NullPointerException is thrown deliberately, with a hint to initialize first.
            throw new NullPointerException("Did you call Fenravio.init before ?");
        }
        return sInstance;
    }

    public void getPacks(Callback<List<Pack>> callback) {
        // The key is both sent as the header and given to setCache; the two must match.
        String cacheKey = "sticker_packs";
        new ApiRequest<>(service.getPacks(cacheKey), ApiResponseAdapter.PACKS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, StickerPacks.class, cacheKey)
                .run(callback);
    }

    public void getPopular(Callback<List<Sticker>> callback) {
        getPopular(callback, Kind.sticker);
    }

    /**
     * Kind.join output is both the query and part of the key, so each kind set caches separately.
     * The one-argument overload asks for stickers only.
     */
    public void getPopular(Callback<List<Sticker>> callback, Kind... kind) {
        String kinds = Kind.join(kind);
        String cacheKey = "stickerskinds=" + kinds;
        new ApiRequest<>(service.getPopular(kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }

    public void getRecent(Callback<List<Sticker>> callback) {
        getRecent(callback, Kind.sticker);
    }

    public void getRecent(Callback<List<Sticker>> callback, Kind... kind) {
        String kinds = Kind.join(kind);
        // Built through recentStickersCacheKey so that this kinds string is registered for
        // addStickerToRecent to update later.
        String cacheKey = recentStickersCacheKey(kinds);
        new ApiRequest<>(service.getRecent(Fenravio.get().getUserId(), kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }

    public void getUserPacks(Callback<UserStickerPacks> callback) {
        // The key is built twice, and each build reads the current user id. The header and the
        // cache key match only while that id stays the same.
        new ApiRequest<>(service.getUserPacks(Fenravio.get().getUserId(), userStickerPacksCacheKey()), ApiResponseAdapter.USER_STICKER_PACKS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, UserStickerPacks.class, userStickerPacksCacheKey())
                .run(callback);
    }

    public void addPackForUser(Pack pack, Callback<UserStickerPacks> callback) {
        addPackForUser(pack, InsertionOrigin.Name.unknown.name(), callback);
    }

    public void addPackForUser(Pack pack, String origin, Callback<UserStickerPacks> callback) {
        // Tracked before the request is sent, so the event is recorded even if the request then
        // fails.
        tracker.trackPackAdd(pack.id, origin, null);
        AddUserPack data = new AddUserPack();
        data.user_sticker_pack.sticker_pack_id = pack.id;
        // No setCache: the reply is not stored as is, and addPackResponseAdapter folds it into the
        // cached list instead.
        new ApiRequest<>(service.addUserPack(Fenravio.get().getUserId(), data), addPackResponseAdapter)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .run(callback);
    }

    public void addStickerToRecent(Sticker sticker, Callback<List<Sticker>> callback) {
        AddUserRecent data = new AddUserRecent();
        data.sticker = sticker;
        // As with packs, the reply goes through addRecentResponseAdapter into the cached recent
        // lists rather than its own cache entry.
        new ApiRequest<>(service.addStickerInRecent(Fenravio.get().getUserId(), data), addRecentResponseAdapter)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .run(callback);
    }

    public void deleteUserPack(final UserPack pack, Callback<UserStickerPacks> callback) {
        deleteUserPack(pack, InsertionOrigin.Name.unknown.name(), callback);
    }

    public void deleteUserPack(final UserPack pack, String origin, Callback<UserStickerPacks> callback) {
        tracker.trackPackRemove(pack.pack.id, origin, null);
        // The response body is Void, so the adapter works only from the captured pack, removing it
        // from the cached list and saving the result.
        new ApiRequest<>(service.deleteUserPack(Fenravio.get().getUserId(), pack.id), new ApiResponseAdapter<Void, UserStickerPacks>() {
            @Override public UserStickerPacks getResponse(Void nothing) {
                String cacheKey = userStickerPacksCacheKey();
                UserStickerPacks userStickerPacks = cache.get(cacheKey, UserStickerPacks.class);
                if (userStickerPacks != null) {
                    userStickerPacks.removeUserPack(pack);
                    cache.save(cacheKey, userStickerPacks);
                }
                return userStickerPacks;
            }
        })
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .run(callback);
    }

    @Keep
    public ApiCall stickerRecommendation(EditText view, CharSequence text, RecommendationListener listener) {
        return stickerRecommendation(view, text, listener, Kind.sticker);
    }

    public ApiCall stickerRecommendation(final EditText view, CharSequence text, final RecommendationListener listener, Kind... kind) {
        // Copied to a String once, so the listener gets the text as it was when requested, even if
        // the caller's CharSequence changes later.
        final String stringText = text.toString();
        // Failures are only logged; the listener hears about successes alone.
        Callback<List<Sticker>> callback = new ErrorLoggingCallback<List<Sticker>>() {
            @Override
            public void success(List<Sticker> stickers) {
                listener.onStickerRecommended(view, stringText, stickers);
            }
        };
        return getRecommendations(stringText, callback, kind);
    }

    public ApiCall getRecommendations(String text, Callback<List<Sticker>> callback) {
        return getRecommendations(text, callback, Kind.sticker);
    }

    /**
     * Unlike the other requests, this one runs at the highest priority with no retry count and no
     * cache. Any Exception while building or starting it is logged and turned into
     * ApiCall.INVALID, so none reaches the caller.
     */
    public ApiCall getRecommendations(String text, Callback<List<Sticker>> callback, Kind... kind) {
        ApiCall call;
        try {
            call = new ApiRequest<>(service.getRecommendations(text, Kind.join(kind)), ApiResponseAdapter.STICKERS)
                    .setApiQueue(apiQueue)
                    .setPriority(Priority.HIGHEST)
                    .run(callback);
        } catch (Exception e) {
            FenravioLog.e("Recommendation exception", e);
            call = ApiCall.INVALID;
        }
        return call;
    }

    /**
     * Reads the user id at each call, so the key follows whichever user is current.
     */
    private String userStickerPacksCacheKey() {
        return "users/" + Fenravio.get().getUserId() + "/sticker_packs";
    }

    /**
     * Side effect: records the kinds string. Every recent key must be built here for
     * addStickerToRecent to keep that list updated.
     */
    private String recentStickersCacheKey(String kinds) {
        recentCacheKeyKinds.add(kinds);
        return "users/" + Fenravio.get().getUserId() + "/stickers/recent?kinds=" + kinds;
    }

    public void getChannels(Callback<List<Channel>> callback) {
        // Same key in the header and in setCache, as with the packs request.
        String cacheKey = "channels";
        new ApiRequest<>(service.getChannels(cacheKey), ApiResponseAdapter.CHANNELS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Channels.class, cacheKey)
                .run(callback);
    }

    public void getChannel(Callback<List<Sticker>> callback, int channelId, Kind... kind) {
        String kinds = Kind.join(kind);
        // Channel 7 with kinds string k gives "channel/7?kinds=" followed by k, so each channel
        // and kind set gets its own entry.
        String cacheKey = "channel/" + channelId + "?kinds=" + kinds;
        new ApiRequest<>(service.getChannel(channelId, kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }

    public void getEmotion(Callback<List<Sticker>> callback, String emotion, Kind... kind) {
        String kinds = Kind.join(kind);
        // The emotion text goes into the key as given, next to the kinds string.
        String cacheKey = "emotion/" + emotion + "?kinds=" + kinds;
        new ApiRequest<>(service.getEmotion(emotion, kinds, cacheKey), ApiResponseAdapter.STICKERS)
                .setApiQueue(apiQueue)
                .setMaxRetries(4)
                .setCache(cache, Stickers.class, cacheKey)
                .run(callback);
    }
}
