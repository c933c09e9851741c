package c.b.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.http.RequestResult;

import org.junit.Test;

public class AppUtilsStatusTest {

    /** No reply, an empty body or a status that is not a number: -9999 (network) and -9998 (parse). */
    @Test
    public void emptyNullAndUnparseableReplies() {
        RequestResult empty = new RequestResult();
        empty.retSuccess = true;
        empty.resultStr = "";
        assertFalse(AppUtils.isRequestOk(empty));
        assertFalse(AppUtils.isRequestOk(null));
        assertEquals("网络连接失败！请稍后重试！", AppUtils.errorText(-9999, "请稍后重试！"));
        assertEquals(-9998, AppUtils.parseStatus("ok"));
        assertEquals(-9998, AppUtils.parseStatus(null));
    }
}
