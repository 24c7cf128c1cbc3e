/*
 * Builds a Gson instance that turns AssetSize and AssetType to and from compact JSON forms. A type
 * is written as its MIME string and read back by constructing AssetType from that string. A size
 * is written as a two-element array of width then height.
 */
package com.fenravio.library.api.model.serialization;

import com.fenravio.library.api.model.AssetSize;
import com.fenravio.library.api.model.AssetType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonFactory {

    public static Gson create() {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(AssetSize.class, new AssetSizeAdapter());
        builder.registerTypeAdapter(AssetType.class, new AssetTypeAdapter());
        return builder.create();
    }

    private static class AssetTypeAdapter implements JsonDeserializer<AssetType>, JsonSerializer<AssetType> {
        @Override
        public AssetType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Expects a JSON string; getAsString throws on an element that is not a primitive.
            return new AssetType(json.getAsString());
        }

        @Override
        public JsonElement serialize(AssetType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getMimeType());
        }
    }

    private static class AssetSizeAdapter implements JsonDeserializer<AssetSize>, JsonSerializer<AssetSize> {
        @Override
        public AssetSize deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
            // The cast assumes the size arrives as an array such as [128, 96], read as width 128
            // and height 96; any other shape throws ClassCastException, and fewer than two
            // elements make get fail.
            final JsonArray array = (JsonArray) json;
            return new AssetSize(array.get(0).getAsInt(), array.get(1).getAsInt());
        }

        @Override
        public JsonElement serialize(AssetSize src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonArray array = new JsonArray();
            array.add(src.getWidth());
            array.add(src.getHeight());
            return array;
        }
    }
}
