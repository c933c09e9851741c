/*
 * Gson adapter for Double that tolerates blank values. A primitive whose text is empty or the word
 * null deserializes to 0.0 instead of failing. Other text is parsed as a double, and a parse
 * failure is rethrown as JsonParseException. Serializing wraps the value in a JsonPrimitive.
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

public class DoubleAdapter implements JsonSerializer<Double>, JsonDeserializer<Double> {
    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Double db = 0.0;
        try {
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return db;
            }
        } catch (Exception ignore) {
        }
        // Reached for any other text, and also when getAsString threw for a non-primitive; for
        // example, "2.5" gives 2.5 and "abc" gives a JsonParseException.
        try {
            db = json.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonParseException(e);
        }
        return db;
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
