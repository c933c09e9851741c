/*
 * Gson adapter for Float that reads an empty string or the text null as 0.0f. Any other value is
 * converted with getAsFloat, and a NumberFormatException from that conversion is wrapped in
 * JsonParseException. Serializing simply wraps the value in a JsonPrimitive.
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

public class FloatAdapter implements JsonSerializer<Float>, JsonDeserializer<Float> {
    @Override
    public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        float fl = 0.0f;
        try {
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return fl;
            }
        } catch (Exception ignore) {
        }
        // Also reached when getAsString threw for an object or array; for example, "1.25" gives
        // 1.25f and "x1" gives a JsonParseException.
        try {
            fl = json.getAsFloat();
        } catch (NumberFormatException e) {
            throw new JsonParseException(e);
        }
        return fl;
    }

    @Override
    public JsonElement serialize(Float src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
