/*
 * Covers the screens reached after a WeChat sign-in: UserActivity's account data and entries,
 * leaving the account, sending feedback and its length check, and the game history list. logIn
 * signs in and starts GameServer before each test; UpgradeTest also uses signIn. post sends
 * requests straight to the server with the stored token, to build state that other screens would
 * have made.
 */
package com.garvirex.epgamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.appui.FeedBackActivity;
import com.garvirex.epgamer.appui.GamePKRecordActivity;
import com.garvirex.epgamer.appui.GameSceneActivity;
import com.garvirex.epgamer.appui.LoginActivity;
import com.garvirex.epgamer.appui.OrderListActivity;
import com.garvirex.epgamer.appui.PrivacyActivity;
import com.garvirex.epgamer.appui.SubmitOrderActivity;
import com.garvirex.epgamer.appui.UserActivity;
import com.garvirex.epgamer.qx.R;
import com.garvirex.epgamer.qx.wxapi.WXEntryActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.http.HttpRequestFactory;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.NetUtils;
import stubs.server.GameServer;
import stubs.wechat.WeChat;

/** The user centre, leaving the account, feedback, game history and the screens without content. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /** The game server's ID of the WeChat stand-in's user once signed in. */
    static final String USER = "wx-wxuser";

    /**
     * The instance GameServer.start returns in logIn; signIn has already reset it.
     */
    GameServer server;

    @Before
    public void logIn() throws Exception {
        signIn();
        server = GameServer.start();
    }

    /** Signs in through the login screen with the WeChat stand-in; the Intent that opens the home screen. */
    static Intent signIn() throws Exception {
        AppFlow.startStandIns();
        // reset clears server state left by an earlier test before the login.
        GameServer.start().reset();
        // The app's wxApi is replaced so the WeChat button goes through the WeChat class instead
        // of a real client.
        TheApp.wxApi = new WeChat(RuntimeEnvironment.getApplication());
        AppFlow.start(LoginActivity.class).findViewById(R.id.third_login_wx).performClick();
        AppFlow.next(WXEntryActivity.class, 1000);
        // Returns the Intent rather than an activity so that callers can build GameSceneActivity
        // with it, as UpgradeTest does.
        return AppFlow.nextIntent(GameSceneActivity.class, 30000);
    }

    /** Runs the app until the view shows text (at most 10 s of app time). */
    static void await(TextView view, String text) throws InterruptedException {
        // Stops as soon as the text matches, and the assert after it reports the last text seen if
        // it never does.
        for (int i = 0; i < 100 && !text.contentEquals(view.getText()); i++) {
            AppFlow.run(100);
        }
        assertEquals(text, view.getText().toString());
    }

    /** Posts a request to the game server as the signed-in user (setting up what other screens made). */
    static String post(String path, String fields) {
        // fields must start with a comma since it follows the token member:
        // ",\"sceneId\":\"1003\"" gives {"token":"…","sceneId":"1003"}.
        String body = "{\"token\":\"" + UserDao.getGeneralRequest().token + "\"" + fields + "}";
        // postSync waits for the answer, and its resultStr is returned as the reply text.
        return HttpRequestFactory.create(2).postSync(ApiEndpoints.getBaseUrl() + path, body).resultStr;
    }

    @Test
    public void userCentreShowsTheAccountAndOpensItsEntries() throws Exception {
        server.setCoins(USER, 120);
        UserActivity user = AppFlow.start(UserActivity.class);
        // The coins text fills in asynchronously, so the test waits for it before reading the
        // other fields.
        await((TextView) user.findViewById(R.id.user_remainingTime), "金币：120");
        assertEquals("微信用户wxuser", ((TextView) user.findViewById(R.id.user_nickName)).getText().toString());
        assertEquals("账号：微信用户", ((TextView) user.findViewById(R.id.user_userID)).getText().toString());
        assertTrue(((TextView) user.findViewById(R.id.user_timeEnd)).getText().toString().startsWith("有效期至：20"));

        ListView options = user.findViewById(R.id.user_option_list);
        Class<?>[] opens = {GamePKRecordActivity.class, SubmitOrderActivity.class, OrderListActivity.class, FeedBackActivity.class};
        for (int i = 0; i < opens.length; i++) {
            // Items 1 to 4 open the four screens in array order; position 0 is not clicked, and
            // item 5 opens the about dialog.
            options.performItemClick(options.getChildAt(i + 1), i + 1, i + 1);
            assertEquals(opens[i].getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        }
        options.performItemClick(options.getChildAt(5), 5, 5);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("v" + NetUtils.getVersionName(), ((TextView) about.findViewById(R.id.about_app_ver)).getText().toString());

        TextView privacy = user.findViewById(R.id.user_privacy_entrance);
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), ClickableSpan.class);
        // The second clickable span in the entrance text opens PrivacyActivity with PRIVACY_TYPE
        // 100.
        links[1].onClick(privacy);
        Intent policy = shadowOf(user).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(100, policy.getIntExtra("PRIVACY_TYPE", 0));
    }

    @Test
    public void confirmingTheExitLeavesTheAccount() throws Exception {
        UserActivity user = AppFlow.start(UserActivity.class);
        user.findViewById(R.id.user_exit_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.run(200);
        // Confirming logs the user out, opens LoginActivity and finishes the user centre.
        assertFalse(NetUtils.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        assertTrue(user.isFinishing());
    }

    @Test
    public void feedbackIsSentWithItsCategory() throws Exception {
        FeedBackActivity feedback = AppFlow.start(FeedBackActivity.class);
        // The third category button is the one that the request records as type APP问题.
        feedback.categoryLayout.getChildAt(2).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_title)).setText("画面");
        EditText content = feedback.findViewById(R.id.feedback_content);
        content.setText("视频偶尔会卡住几秒钟");
        // The counter shows the 10 characters entered against the limit of 240.
        assertEquals("10/240", ((TextView) feedback.findViewById(R.id.feedback_length_text)).getText().toString());
        feedback.findViewById(R.id.feedback_commit).performClick();
        // The content field is cleared once the submission succeeds.
        await(content, "");
        assertEquals("提交成功！感谢您的支持！", ShadowToast.getTextOfLatestToast());
        String sent = server.received("/user/submitUserFeedback").get(0);
        assertTrue(sent, sent.contains("\"type\":\"APP问题\"") && sent.contains("视频偶尔会卡住几秒钟"));
    }

    @Test
    public void feedbackShorterThanTenCharactersIsRefused() throws Exception {
        FeedBackActivity feedback = AppFlow.start(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("太卡了");
        feedback.findViewById(R.id.feedback_commit).performClick();
        AppFlow.run(500);
        assertEquals("反馈内容需不少于10个字！", ShadowToast.getTextOfLatestToast());
        // Three characters is below the minimum of ten, so the screen refuses the submission and
        // sends no request.
        assertTrue(server.received("/user/submitUserFeedback").isEmpty());
    }

    @Test
    public void gameHistoryListsTheLastYearsGames() throws Exception {
        // One competitive round played to its end on the server (as SceneCarList and ControlUI would).
        server.setMinPlayers("1003", 1);
        // Shortening all three phases to 100 lets the round end within the 400 slept below.
        server.timing.prepareMs = server.timing.countdownMs = server.timing.playMs = 100;
        server.setCoins(USER, 100);
        post("/user/lockChannel", ",\"channelNo\":\"PC003001\"");
        post("/gameScene/getGameCountdown", ",\"sceneId\":\"1003\"");
        Thread.sleep(400);
        // The second countdown request comes after the three 100 ms phases have passed, so the
        // round is on the server's history when the screen asks.
        post("/gameScene/getGameCountdown", ",\"sceneId\":\"1003\"");

        GamePKRecordActivity history = AppFlow.start(GamePKRecordActivity.class);
        ListView list = history.findViewById(R.id.pk_record_list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            AppFlow.run(100);
        }
        assertEquals(1, list.getAdapter().getCount());
        String sent = server.received("/gameScene/getHistoryGameRecord").get(0);
        // Each regex keeps the year digits plus the rest of the field value, dropping the rest of
        // the request body.
        String end = sent.replaceAll(".*\"endTime\":\"(\\d{4})([^\"]*)\".*", "$1$2");
        String begin = sent.replaceAll(".*\"beginTime\":\"(\\d{4})([^\"]*)\".*", "$1$2");
        // Checks that beginTime is endTime moved back one year, comparing the year and the text
        // from character 10 on; the characters between are not compared.
        assertEquals(Integer.parseInt(end.substring(0, 4)) - 1 + end.substring(10), begin.substring(0, 4) + begin.substring(10));
        AppFlow.run(100);
        TextView scene = list.getChildAt(0).findViewById(R.id.game_record_item_sceneName);
        // The item shows the scene name and its ticket price of 30 coins.
        assertEquals("多人对抗赛 门票：30金币", scene.getText().toString());
    }

    /** Feedback sent with a revoked token goes again after the silent re-login; no spinner stays on the screen. */
    @Test
    public void feedbackResentAfterAReLoginLeavesNoSpinner() throws Exception {
        FeedBackActivity feedback = AppFlow.start(FeedBackActivity.class);
        EditText content = feedback.findViewById(R.id.feedback_content);
        content.setText("视频偶尔会卡住几秒钟");
        // With tokens revoked, the first submission is rejected, the app logs in again silently,
        // and the feedback is sent a second time, hence the two requests.
        server.revokeTokens();
        feedback.findViewById(R.id.feedback_commit).performClick();
        await(content, "");
        assertEquals("提交成功！感谢您的支持！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.received("/user/submitUserFeedback").size());
        // Every dialog that was shown must be closed by now, which includes the loading spinner.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }
}
