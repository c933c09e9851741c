/*
 * Checks that the DAOs keep one row per table and overwrite it in place. User, config and order
 * data are each saved twice. Each test then reads the row count through AppUtils.query and reads
 * the stored values back. Setup and teardown close the database helper, so each test works against
 * the application Robolectric gives it. The user and order tests call saveLoginResult first,
 * because the stored order takes its token and user id from the stored login.
 */
package app.localdb.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.request.LoginBean;
import com.garvirex.epgamer.bean.request.OrderBean;
import com.garvirex.epgamer.bean.response.LoginResBean;

import app.localdb.AppDbHelper;
import app.localdb.TableName;
import app.util.ApiEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoUpsertTest {

    @Before
    public void setUp() {
        // The application context is set before any DAO call, so the database the helper opens
        // belongs to this test's application.
        TheApp.appContext = RuntimeEnvironment.getApplication();
        // Closing here drops any handle left open against an earlier test's application; the next
        // DAO call opens a fresh one.
        AppDbHelper.closeDatabase();
    }

    @After
    public void tearDown() {
        AppDbHelper.closeDatabase();
    }

    private static int rows(TableName table) {
        // With a null projection, selection and order, the query returns every row of the table.
        // Its count is what shows whether a save appended a row or overwrote one.
        Cursor cursor = AppUtils.query(table.name(), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void login(String id, String pass, String token) {
        LoginBean req = new LoginBean();
        req.setUserID(id);
        req.setUserPassword(pass);
        LoginResBean res = new LoginResBean();
        res.setToken(token);
        res.setNickName("nick-" + id);
        // One call stores both halves of a login: the request's id and password, and the
        // response's token and nickname, together with the login type.
        UserDao.saveLoginResult(req, res, ApiEndpoints.LoginType.Official_Login);
    }

    @Test
    public void userRowIsInsertedThenOverwritten() {
        login("alice", "pw1", "t1");
        login("bob", "pw2", "t2");
        // Two logins with different users leave one row, so the second save replaced the first
        // rather than adding to it.
        assertEquals(1, rows(TableName.User));
        LoginBean stored = UserDao.getLoginRequest();
        assertEquals("bob", stored.getUserID());
        assertEquals("pw2", stored.getUserPassword());
        assertEquals("t2", UserDao.getGeneralRequest().getToken());
        assertEquals("nick-bob", AppUtils.storedAccount().getNickName());
        assertEquals(ApiEndpoints.LoginType.Official_Login, AppUtils.storedLoginType());
    }

    @Test
    public void configRowKeepsEveryColumn() {
        ConfigDao.ensureUeId();
        String ueId = ConfigDao.getUeId();
        ConfigDao.saveLoginTime(System.currentTimeMillis());
        ConfigDao.saveExtraData("{\"cnf_spec_select\":\"a\"}");
        // A second ensureUeId after the other saves must neither add a row nor replace the id read
        // earlier.
        ConfigDao.ensureUeId();
        assertEquals(1, rows(TableName.Config));
        assertEquals(ueId, ConfigDao.getUeId());
        // The login time saved a moment before has to count as valid, and the extra data saved
        // after it must not have cleared that column.
        assertTrue(ConfigDao.isLoginValid());
        assertEquals("{\"cnf_spec_select\":\"a\"}", ConfigDao.getExtraData());
    }

    @Test
    public void orderRowIsInsertedThenOverwritten() {
        login("alice", "pw1", "t1");
        // Two saves in a row, after one login, must leave a single order row that holds the later
        // trade number.
        OrderDao.saveTradeNo("T-1", "20240101000000");
        OrderDao.saveTradeNo("T-2", "20240101000001");
        assertEquals(1, rows(TableName.submitOrder));
        OrderBean order = OrderDao.getOrderBean();
        assertEquals("T-2", order.getTradeNo());
        // The token and user id come from the login stored above ("alice", "t1"), not from the
        // saveTradeNo arguments.
        assertEquals("t1", order.getToken());
        assertEquals("alice", order.getUserID());
    }
}
