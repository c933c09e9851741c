package c.b.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.http.RequestResult;

import org.junit.Test;

public class UStatusTest {

    /** No reply, an empty body or a status that is not a number: -9999 (network) and -9998 (parse). */
    @Test
    public void emptyNullAndUnparseableReplies() {
        RequestResult empty = new RequestResult();
        empty.retSuccess = true;
        empty.resultStr = "";
        assertFalse(u.a(empty));
        assertFalse(u.a((RequestResult) null));
        assertEquals("网络连接失败！请稍后重试！", u.a(-9999, "请稍后重试！"));
        assertEquals(-9998, u.d("ok"));
        assertEquals(-9998, u.d((String) null));
    }
}
