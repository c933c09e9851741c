package app.util;

import d.e.b.k;
import d.e.b.l;
import d.e.b.e0.o;

import java.lang.reflect.Type;

public class JsonUtils {
    public static final k serializer;
    public static final k deserializer;

    static {
        k gsonBuilder = buildGsonBuilder().a();
        serializer = gsonBuilder;
        deserializer = buildGsonBuilder().a();
    }

    public static l buildGsonBuilder() {
        l gsonBuilder = new l();
        o gb = gsonBuilder.a.clone();
        gb.d = true;
        gsonBuilder.a = gb;
        gsonBuilder.a(Long.class, new LongAdapter());
        gsonBuilder.a(Long.TYPE, new LongAdapter());
        gsonBuilder.a(Integer.class, new IntegerAdapter());
        gsonBuilder.a(Integer.TYPE, new IntegerAdapter());
        gsonBuilder.a(Float.class, new FloatAdapter());
        gsonBuilder.a(Float.TYPE, new FloatAdapter());
        gsonBuilder.a(Double.class, new DoubleAdapter());
        gsonBuilder.a(Double.TYPE, new DoubleAdapter());
        return gsonBuilder;
    }


    public static String toJson(Object object) {
        if (serializer != null) {
            try {
                return serializer.a(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static <T> T fromJson(String payload, Type type) {

        if (deserializer != null) {
            try {
                return deserializer.a(payload, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static <T> T fromJson(String payload, Class<T> clazz) {
        if (deserializer != null) {
            try {
                return deserializer.a(payload, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
