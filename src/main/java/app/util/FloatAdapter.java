package app.util;

import d.e.b.o;
import d.e.b.p;
import d.e.b.q;
import d.e.b.v;
import d.e.b.w;
import d.e.b.x;
import d.e.b.y;

import java.lang.reflect.Type;

public class FloatAdapter implements x<Float>, p<Float> {
    @Override
    public Float a(q json, Type typeOfT, o context)
            throws y {
        float fl = 0.0f;
        try {
            if (json.h().equals("") || json.h().equals("null")) {
                return fl;
            }
        } catch (Exception ignore) {
        }
        try {
            fl = json.b();
        } catch (NumberFormatException e) {
            throw new y(e);
        }
        return fl;
    }

    @Override
    public q a(Float src, Type typeOfSrc, w context) {
        return new v(src);
    }
}
