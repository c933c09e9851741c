package app.util;

import d.e.b.o;
import d.e.b.p;
import d.e.b.q;
import d.e.b.v;
import d.e.b.w;
import d.e.b.x;
import d.e.b.y;

import java.lang.reflect.Type;

public class DoubleAdapter implements x<Double>, p<Double> {
    @Override
    public Double a(q json, Type typeOfT, o context)
            throws y {
        Double db = 0.0;
        try {
            if (json.h().equals("") || json.h().equals("null")) {
                return db;
            }
        } catch (Exception ignore) {
        }
        try {
            db = json.a();
        } catch (NumberFormatException e) {
            throw new y(e);
        }
        return db;
    }

    @Override
    public q a(Double src, Type typeOfSrc, w context) {
        return new v(src);
    }
}
