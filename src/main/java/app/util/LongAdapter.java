/*
 * Gson adapter for Long that treats an empty string or the text null as 0. Other values are read
 * with getAsLong, and a NumberFormatException from that read is rethrown as JsonParseException.
 * Serialization wraps the value in a JsonPrimitive.
 */
package app.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LongAdapter implements JsonSerializer<Long>, JsonDeserializer<Long> {//实现序列化和反序列化过程
    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        long lo = 0;
        try {
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return lo;
            }
        } catch (Exception ignore) {
        }
        // A JSON number such as 7.9 becomes 7, while the string "7.9" is rejected with a
        // JsonParseException.
        try {
            lo = json.getAsLong();
        } catch (NumberFormatException e) {
            throw new JsonParseException(e);
        }
        return lo;
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
