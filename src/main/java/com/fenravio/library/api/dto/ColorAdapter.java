/*
 * Converts a color between an int and a JSON object whose "hex" member holds six hex digits of
 * RGB: alpha is dropped when writing and forced to opaque when reading.
 */
package com.fenravio.library.api.dto;

import com.fenravio.library.FenravioLog;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter for color
 */
public class ColorAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 is written as
        // {"hex":"336699"}.
        out.beginObject().name("hex").value(String.format("%06X", (0xFFFFFF & value))).endObject();
    }

    @Override
    public Integer read(JsonReader reader) throws IOException {
        int color = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            if ("hex".equals(reader.nextName()) && reader.peek() == JsonToken.STRING) {
                try {
                    // A parse failure is logged and leaves the color at 0, while other members and
                    // non-string hex values are skipped.
                    color = 0xFF000000 | Integer.parseInt(reader.nextString(), 16);
                } catch (Exception e) {
                    FenravioLog.e("Can't parse color", e);
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return color;
    }
}
