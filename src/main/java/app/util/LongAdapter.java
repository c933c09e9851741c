package app.util;

import d.e.b.o;
import d.e.b.p;
import d.e.b.q;
import d.e.b.v;
import d.e.b.w;
import d.e.b.x;
import d.e.b.y;

import java.lang.reflect.Type;

public class LongAdapter implements x<Long>, p<Long> {//实现序列化和反序列化过程
    @Override
    public Long a(q json, Type typeOfT, o context)
            throws y {
        long lo = 0;
        try {
            if (json.h().equals("") || json.h().equals("null")) {
                return lo;
            }
        } catch (Exception ignore) {
        }
        try {
            lo = json.g();
        } catch (NumberFormatException e) {
            throw new y(e);
        }
        return lo;
    }

    @Override
    public q a(Long src, Type typeOfSrc, w context) {
        return new v(src);
    }
}
