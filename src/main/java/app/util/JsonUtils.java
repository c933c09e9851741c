/*
 * Central JSON conversion built on two Gson instances configured identically by buildGsonBuilder,
 * one used for writing and one for reading. Only fields marked with @Expose take part, and long,
 * int, float and double values, boxed or primitive, go through the blank-tolerant adapters. Each
 * public conversion catches any exception, prints its stack trace and returns null. Callers
 * therefore see null both for a failure and for an input that maps to null.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {
    public static final Gson serializer;
    public static final Gson deserializer;

    static {
        serializer = buildGsonBuilder().create();
        deserializer = buildGsonBuilder().create();
    }

    public static GsonBuilder buildGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Any field without @Expose is skipped in both directions, so a new model field must be
        // annotated to be sent or read.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(Long.class, new LongAdapter());
        gsonBuilder.registerTypeAdapter(Long.TYPE, new LongAdapter());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        gsonBuilder.registerTypeAdapter(Integer.TYPE, new IntegerAdapter());
        gsonBuilder.registerTypeAdapter(Float.class, new FloatAdapter());
        gsonBuilder.registerTypeAdapter(Float.TYPE, new FloatAdapter());
        gsonBuilder.registerTypeAdapter(Double.class, new DoubleAdapter());
        gsonBuilder.registerTypeAdapter(Double.TYPE, new DoubleAdapter());
        return gsonBuilder;
    }


    public static String toJson(Object object) {
        if (serializer != null) {
            try {
                return serializer.toJson(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static <T> T fromJson(String payload, Type type) {

        if (deserializer != null) {
            try {
                return deserializer.fromJson(payload, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static <T> T fromJson(String payload, Class<T> clazz) {
        if (deserializer != null) {
            try {
                return deserializer.fromJson(payload, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
