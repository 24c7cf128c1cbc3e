/*
 * Converts a parsed API body into the model type handed to callers, with a ready adapter each for
 * packs, stickers, user sticker packs and channels. ApiRequest calls getResponse on successful
 * bodies.
 */
package com.fenravio.library.api.network;

import com.fenravio.library.api.dto.Channels;
import com.fenravio.library.api.dto.StickerPacks;
import com.fenravio.library.api.dto.Stickers;
import com.fenravio.library.api.model.Channel;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.library.api.validation.Sanitize;

import java.util.List;

public interface ApiResponseAdapter<ApiT, ModelT> {

    ApiResponseAdapter<StickerPacks, List<Pack>> PACKS = new ApiResponseAdapter<StickerPacks, List<Pack>>() {
        @Override
        public List<Pack> getResponse(StickerPacks apiResource) {
            // Returns the list from Sanitize.cleanup rather than the wrapper; the stickers and
            // channels adapters follow the same pattern.
            return Sanitize.cleanup(apiResource.packs);
        }
    };

    ApiResponseAdapter<Stickers, List<Sticker>> STICKERS = new ApiResponseAdapter<Stickers, List<Sticker>>() {
        @Override
        public List<Sticker> getResponse(Stickers apiResource) {
            return Sanitize.cleanup(apiResource.stickers);
        }
    };

    ApiResponseAdapter<UserStickerPacks, UserStickerPacks> USER_STICKER_PACKS = new ApiResponseAdapter<UserStickerPacks, UserStickerPacks>() {
        @Override
        public UserStickerPacks getResponse(UserStickerPacks apiResource) {
            // Cleans the wrapper in place and returns the same object, since here the model type
            // equals the API type.
            apiResource.cleanup();
            return apiResource;
        }
    };


    ApiResponseAdapter<Channels, List<Channel>> CHANNELS = new ApiResponseAdapter<Channels, List<Channel>>() {
        @Override
        public List<Channel> getResponse(Channels apiResource) {
            return Sanitize.cleanup(apiResource.channels);
        }
    };

    ModelT getResponse(ApiT apiResource);
}
