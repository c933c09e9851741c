package c.b.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.http.RequestResult;

import org.junit.Test;

public class UStatusTest {

    private static RequestResult result(boolean success, String body) {
        RequestResult r = new RequestResult();
        r.retSuccess = success;
        r.resultStr = body;
        return r;
    }

    @Test
    public void transportCheck() {
        assertTrue(u.a(result(true, "{\"status\":\"0\"}")));
        assertFalse(u.a(result(false, "{\"status\":\"0\"}")));
        assertFalse(u.a(result(true, "")));
        assertFalse(u.a((RequestResult) null));
    }

    @Test
    public void statusText() {
        assertEquals(0, u.d("0"));
        assertEquals(5010, u.d("5010"));
        assertEquals(-9998, u.d("ok"));
        assertEquals(-9998, u.d((String) null));
    }

    @Test
    public void codes() {
        assertTrue(u.b(0));
        assertFalse(u.b(-9999));
        assertEquals("", u.a(0, "请稍后重试！"));
        assertEquals("", u.d(0));
        assertEquals("网络连接失败！请稍后重试！", u.a(-9999, "请稍后重试！"));
        assertTrue(u.d(5003).startsWith("发生未知错误！"));
        assertTrue(u.c(0));
        assertTrue(u.c(-9999));
        assertTrue(u.c(4001));
        assertFalse(u.c(u.TOKEN_INVALID));
        assertFalse(u.c(u.TOKEN_KICKED));
    }
}
