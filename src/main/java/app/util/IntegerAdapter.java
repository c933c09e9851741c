/*
 * Gson adapter for Integer that maps an empty string or the text null to 0. Any other value goes
 * through getAsInt, and a NumberFormatException there becomes a JsonParseException. Serialization
 * wraps the value in a JsonPrimitive.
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

public class IntegerAdapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        int in = 0;
        try {
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return in;
            }
        } catch (Exception ignore) {
        }
        // A JSON number such as 12.7 is truncated to 12, but the string "12.7" fails integer
        // parsing and becomes a JsonParseException.
        try {
            in = json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonParseException(e);
        }
        return in;
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
