package com.garvirex.epgamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirex.epgamer.appui.GameSceneActivity;
import com.garvirex.epgamer.appui.LoginActivity;
import com.garvirex.epgamer.appui.LoginOfficialActivity;
import com.garvirex.epgamer.appui.SplashActivity;
import com.garvirex.epgamer.appui.UpdateConfigActivity;
import com.garvirex.epgamer.qx.R;
import com.garvirex.epgamer.qx.wxapi.WXEntryActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.localdb.dao.UserDao;
import app.util.NetUtils;
import stubs.server.GameServer;
import stubs.wechat.WeChat;

/** Logging in: WeChat, account login and register, staying logged in, the silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The stub server for the current test; tests count its received requests before and after an
     * action to prove how many were sent.
     */
    private GameServer server;

    @Before
    public void standIns() throws Exception {
        AppFlow.startStandIns();
        server = GameServer.start();
    }

    /**
     * Sets the text directly on the EditText, so no key events or input method are involved.
     */
    private static void type(LoginOfficialActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads as "" while the hint is hidden, so callers can wait on !hint(a).isEmpty() for an
     * answer that arrives later; a visible hint with empty text also reads as "".
     */
    private static String hint(LoginOfficialActivity a) {
        TextView hint = a.findViewById(R.id.login_error_hint);
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : "";
    }

    /**
     * The extra "SourceActivity" equal to "Login" marks scenes opened by a login; the stored-login
     * test expects the other value when the splash opens them. The Intent is returned so a test
     * can rebuild the home screen from it.
     */
    private static Intent assertOpensScenes() throws Exception {
        Intent scenes = AppFlow.nextIntent(GameSceneActivity.class, 10000);
        assertEquals("Login", scenes.getStringExtra("SourceActivity"));
        assertTrue(NetUtils.isLoggedIn());
        return scenes;
    }

    /**
     * Each call starts a new LoginOfficialActivity, and the go_login_or_register click comes
     * before the register fields are filled. It returns without waiting, so callers either wait
     * for the scenes or read the hint.
     */
    private static LoginOfficialActivity register(String user, String nick, String pass, String confirm) {
        LoginOfficialActivity a = AppFlow.start(LoginOfficialActivity.class);
        a.findViewById(R.id.go_login_or_register).performClick();
        type(a, R.id.login_username_edit, user);
        type(a, R.id.register_nickname_edit, nick);
        type(a, R.id.register_pass_edit, pass);
        type(a, R.id.register_pass_confirm_edit, confirm);
        a.findViewById(R.id.login_commit_btn).performClick();
        return a;
    }

    @Test
    public void weChatLoginOpensScenes() throws Exception {
        // The stub is put in TheApp.wxApi before the login screen starts; its user "lily" comes
        // back as the open id "wx-lily" checked at the end.
        WeChat weChat = new WeChat(RuntimeEnvironment.getApplication());
        weChat.user = "lily";
        TheApp.wxApi = weChat;
        AppFlow.start(LoginActivity.class).findViewById(R.id.third_login_wx).performClick();
        // WXEntryActivity has to open first, within 1000, before the scenes screen is awaited.
        AppFlow.next(WXEntryActivity.class, 1000);
        assertOpensScenes();
        assertEquals("wx-lily", UserDao.getWxLoginRequest().getWxOpenID());
    }

    @Test
    public void withoutWeChatItsMessageShows() throws Exception {
        // This test assigns no WeChat stub, and run(200) gives the click time to post the asserted
        // toast.
        AppFlow.start(LoginActivity.class).findViewById(R.id.third_login_wx).performClick();
        AppFlow.run(200);
        assertTrue(ShadowToast.showedToast("您还未安装微信客户端，请先安装微信！"));
    }

    @Test
    public void accountLoginOpensScenesAndWrongPasswordShowsServerMessage() throws Exception {
        server.addUser("racer0001", "abc12345", "Racer", 100);
        LoginOfficialActivity a = AppFlow.start(LoginOfficialActivity.class);
        type(a, R.id.login_username_edit, "racer0001");
        type(a, R.id.login_pass_edit, "wrong1234");
        a.findViewById(R.id.login_commit_btn).performClick();
        // The wrong password is refused by the server, so the test waits for the hint before
        // comparing its text.
        AppFlow.until(() -> !hint(a).isEmpty(), 10000);
        assertEquals("用户名或密码错误！", hint(a));

        // The same screen is reused: only the password is retyped, and the username typed before
        // is kept.
        type(a, R.id.login_pass_edit, "abc12345");
        a.findViewById(R.id.login_commit_btn).performClick();
        assertOpensScenes();
        assertEquals("racer0001", UserDao.getLoginRequest().getUserID());
    }

    @Test
    public void registerOpensScenesAndATakenNameIsRefused() throws Exception {
        register("newdriver1", "Newbie", "abc12345", "abc12345");
        assertOpensScenes();

        // The same username with another nickname is refused by the server, again shown in the
        // hint after it arrives.
        LoginOfficialActivity again = register("newdriver1", "Other", "abc12345", "abc12345");
        AppFlow.until(() -> !hint(again).isEmpty(), 10000);
        assertEquals("对不起，此用户用户名已经被占用！", hint(again));
    }

    @Test
    public void registerChecksFieldsBeforeSending() throws Exception {
        // Baseline count of /user/reg requests. Each hint is read right after the click, and the
        // unchanged count proves that none of the three forms was sent: "short" has 5 characters,
        // below 8; the password has digits only; the confirmation differs in its last character.
        int sent = server.received("/user/reg").size();
        assertEquals("用户名需要长度在8-20之间", hint(register("short", "Nick", "abc12345", "abc12345")));
        assertEquals("密码需要数字和字母组合", hint(register("longenough1", "Nick", "12345678", "12345678")));
        assertEquals("两次输入的密码不一致，请改正后重试！", hint(register("longenough1", "Nick", "abc12345", "abc12346")));
        assertEquals(sent, server.received("/user/reg").size());
    }

    @Test
    public void storedLoginStartsAtScenesAndARevokedTokenLogsInAgain() throws Exception {
        register("keeper0001", "Keeper", "abc12345", "abc12345");
        Intent fromLogin = assertOpensScenes();
        String token = UserDao.getGeneralRequest().getToken();

        // commit() writes synchronously, so _i is already stored when SplashActivity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("eggamer", Context.MODE_PRIVATE).edit().putBoolean("_i", true).commit();
        AppFlow.start(SplashActivity.class);
        AppFlow.next(UpdateConfigActivity.class, 1000);
        // This time the path is splash, then UpdateConfigActivity, then the scenes, and
        // SourceActivity must not be "Login".
        Intent next = AppFlow.nextIntent(GameSceneActivity.class, 15000);
        assertFalse("Login".equals(next.getStringExtra("SourceActivity")));

        // The old token is revoked before the baseline count. Rebuilding the scenes from the
        // splash Intent must then add exactly one /user/login and store the token the server now
        // holds for keeper0001.
        server.revokeTokens();
        int logins = server.received("/user/login").size();
        ActivityController<GameSceneActivity> restarted = Robolectric.buildActivity(GameSceneActivity.class, next).setup();
        AppFlow.until(() -> !token.equals(UserDao.getGeneralRequest().getToken()), 10000);
        assertEquals(logins + 1, server.received("/user/login").size());
        String renewed = UserDao.getGeneralRequest().getToken();
        assertNotEquals(token, renewed);
        assertEquals(server.token("keeper0001"), renewed);

        // home opened from login: a pull-down that meets a revoked token logs in again, then the scenes reload and the refresh ends
        restarted.destroy();
        // fromLogin rebuilds the home screen as opened from login.
        GameSceneActivity home = Robolectric.buildActivity(GameSceneActivity.class, fromLogin).setup().get();
        RefreshLayout refresh = home.findViewById(R.id.scene_list_refreshLayout);
        // Waits for the first load's refresh to finish, so the counted scene loads and the
        // revocation come after it.
        assertTrue(AppFlow.until(() -> refresh.getState() == RefreshState.None, 10000));
        server.revokeTokens();
        int loads = server.received("/gameScene/getGameScenes").size();
        refresh.autoRefresh();
        // The refresh must first leave None; otherwise the next check could pass on the idle state
        // before the pull-down started.
        assertTrue(AppFlow.until(() -> refresh.getState() != RefreshState.None, 1000));
        // skip(loads) looks only at scene loads sent after the pull-down; one of them must carry
        // the renewed token.
        assertTrue(AppFlow.until(() -> refresh.getState() == RefreshState.None && server.token("keeper0001") != null
                && server.received("/gameScene/getGameScenes").stream().skip(loads).anyMatch(b -> b.contains(server.token("keeper0001"))), 10000));
    }
}
