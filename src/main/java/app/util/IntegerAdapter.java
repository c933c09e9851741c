package app.util;

import d.e.b.o;
import d.e.b.p;
import d.e.b.q;
import d.e.b.v;
import d.e.b.w;
import d.e.b.x;
import d.e.b.y;

import java.lang.reflect.Type;

public class IntegerAdapter implements x<Integer>, p<Integer> {
    @Override
    public Integer a(q json, Type typeOfT, o context)
            throws y {
        int in = 0;
        try {
            if (json.h().equals("") || json.h().equals("null")) {
                return in;
            }
        } catch (Exception ignore) {
        }
        try {
            in = json.c();
        } catch (NumberFormatException e) {
            throw new y(e);
        }
        return in;
    }

    @Override
    public q a(Integer src, Type typeOfSrc, w context) {
        return new v(src);
    }
}
