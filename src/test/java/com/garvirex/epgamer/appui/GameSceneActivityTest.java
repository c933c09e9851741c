package com.garvirex.epgamer.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ApiEndpoints;

import com.garvirex.epgamer.AppFlow;
import com.garvirex.epgamer.qx.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameServer;

/** The home screen: scenes, notice, coins, poll and refresh, sign-in, entering a scene. */
@RunWith(RobolectricTestRunner.class)
public class GameSceneActivityTest {

    /**
     * Reads a TextView's current text by id. The lambdas passed to SceneFlow.until call this on
     * every check, so they see changes made later by server replies.
     */
    private static String text(GameSceneActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsScenesNoticeCoinsPollsAndRefreshes() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        // The returned server's request log and scene state are used below to tell polls and
        // reloads apart.
        GameServer server = GameServer.start();
        RecyclerView list = home.findViewById(R.id.game_scene_gridview);
        // The stub serves six scenes, and the first row's name and entry-cost labels come from the
        // first one.
        assertEquals(6, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("自由驾驶场", ((TextView) first.findViewById(R.id.game_scene_scene_name)).getText().toString());
        assertEquals("10金币入场", ((TextView) first.findViewById(R.id.game_scene_enter_coin)).getText().toString());
        // The notice and the coin balance come from separate requests after the list, so each is
        // awaited rather than asserted at once. The balance starts at 1000, which the sign-in
        // test's 1000 + 10 = 1010 also relies on.
        SceneFlow.until(() -> text(home, R.id.carlist_system_notice).contains("每日签到可领取金币"), 5000);
        SceneFlow.until(() -> "1000".equals(text(home, R.id.top_custom_right_text)), 5000);

        // The count is taken first, and then one more request is awaited without any user action,
        // which shows the screen reloads the list on its own.
        int loads = server.received("/gameScene/getGameScenes").size();
        SceneFlow.until(() -> server.received("/gameScene/getGameScenes").size() > loads, 8000);
        // The scene is closed only after a poll has run, and a new count is taken. The check then
        // needs both a reload newer than that count and the first row's entry label switched to
        // the not-open text. `first` is the item view captured earlier and is expected to be
        // rebound in place.
        server.setSceneOpened("1001", false);
        int polled = server.received("/gameScene/getGameScenes").size();
        ((RefreshLayout) home.findViewById(R.id.scene_list_refreshLayout)).autoRefresh();
        SceneFlow.until(() -> server.received("/gameScene/getGameScenes").size() > polled
                && ((TextView) first.findViewById(R.id.game_scene_enter_coin)).getText().toString().equals("未开放..."), 8000);
    }

    @Test
    public void avatarOpensUserCentreAndRuleOpensDialog() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        // Clicks the rule view of scene 0, not its background, so a rule dialog opens instead of
        // the scene.
        SceneFlow.tapScene(home, 0, R.id.game_scene_rule);
        AlertDialog dialog = SceneFlow.dialog();
        assertTrue(SceneFlow.message(dialog).contains("自由驾驶场：入场10金币"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.findViewById(R.id.game_scene_head_img).performClick();
        // Passes if the avatar click starts UserActivity within 1000 ms.
        AppFlow.nextIntent(UserActivity.class, 1000);
    }

    @Test
    public void listThatCannotLoadShowsTheHint() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        ApiEndpoints.setServerHost("127.0.0.2"); // nothing answers there
        ((RefreshLayout) home.findViewById(R.id.scene_list_refreshLayout)).autoRefresh();
        // Up to 10 seconds are allowed for the failed reload to swap the grid for the error hint
        // layout.
        SceneFlow.until(() -> home.findViewById(R.id.error_hint_layout).getVisibility() == View.VISIBLE, 10000);
        // The grid must be GONE, not merely INVISIBLE, while the hint shows.
        assertEquals(View.GONE, home.findViewById(R.id.game_scene_gridview).getVisibility());
        assertTrue(text(home, R.id.hint_text).endsWith("请稍后刷新查看！"));
    }

    @Test
    public void dailySignInShowsTheRewardOnce() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        // The button's label depends on the server's sign-in state, so it is awaited before the
        // click.
        SceneFlow.until(() -> "签到领奖".equals(text(home, R.id.game_scene_sign_in)), 5000);
        home.findViewById(R.id.game_scene_sign_in).performClick();
        AlertDialog dialog = SceneFlow.dialog();
        // The reward is 10 coins. The label changes as soon as the dialog shows, but the balance
        // (1000 + 10 = 1010) updates only after the coin request returns, hence the wait on the
        // next lines.
        assertEquals("签到成功\n本次签到获得 10 金币奖励", SceneFlow.message(dialog));
        assertEquals("今日已签", text(home, R.id.game_scene_sign_in));
        SceneFlow.until(() -> "1010".equals(text(home, R.id.top_custom_right_text)), 5000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second tap on the same day gives a toast, not a new dialog.
        home.findViewById(R.id.game_scene_sign_in).performClick();
        assertEquals("今天已经签过了，明天再来吧！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enteringASceneOpensItsCarListWithTheSceneExtras() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        // Position 1 is scene 1002. Tapping its background enters the scene, and the car list gets
        // the scene's settings as extras.
        SceneFlow.tapScene(home, 1, R.id.game_scene_bg);
        Intent intent = AppFlow.nextIntent(SceneCarListActivity.class, 10000);
        assertEquals("1002", intent.getStringExtra("GameSceneID"));
        assertEquals("竞速计时赛", intent.getStringExtra("SceneName"));
        assertTrue(intent.getStringExtra("GameSceneRule").contains("竞速计时赛：入场20金币"));
        assertTrue(intent.getStringExtra("EagleEyesJson").contains("5002"));
        // The default of -1 makes a missing extra fail the check instead of matching a real value
        // such as 0 or 1.
        assertEquals(1, intent.getIntExtra("MinPlayers", -1));
        assertEquals(1, intent.getIntExtra("SceneSpeedLimit", -1));
        assertEquals(10, intent.getIntExtra("LimitTime", -1));
        assertEquals(1, intent.getIntExtra("RacingType", -1));
        assertEquals(3, intent.getIntExtra("RacingLaps", -1));
        assertEquals(20, intent.getIntExtra("RacingTimeout", -1));
    }

    @Test
    public void inviteCodeIsAskedThenReusedWithinTheHour() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        // Position 4 is scene 1005, which asks for an invite code before entering.
        SceneFlow.tapScene(home, 4, R.id.game_scene_bg);
        AlertDialog dialog = SceneFlow.dialog();
        ((EditText) dialog.findViewById(R.id.check_inccode_edit)).setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stub rejects 1234, and the toast appears only after the server answers.
        SceneFlow.until(() -> "邀请码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(dialog.isShowing()); // stays open for another try
        ((EditText) dialog.findViewById(R.id.check_inccode_edit)).setText("8888");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1005", AppFlow.nextIntent(SceneCarListActivity.class, 10000).getStringExtra("GameSceneID"));
        assertFalse(dialog.isShowing());

        // Within the hour: no dialog, the saved code is checked again and the scene opens.
        SceneFlow.tapScene(home, 4, R.id.game_scene_bg);
        assertEquals("1005", AppFlow.nextIntent(SceneCarListActivity.class, 10000).getStringExtra("GameSceneID"));
        // get(2) is the third invite-code check: 1234, then 8888, then the saved 8888 sent again
        // with no dialog.
        assertTrue(GameServer.start().received("/m1/m1checkInvCode").get(2).contains("8888"));

        // An hour later the code is asked for again.
        RuntimeEnvironment.getApplication().getSharedPreferences("eggamer", Context.MODE_PRIVATE).edit()
                .putLong("_p", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        // The time saved under _p was moved 61 minutes back, past the one-hour reuse window, so
        // this tap must ask again.
        SceneFlow.tapScene(home, 4, R.id.game_scene_bg);
        // The dialog must be a new instance that has the code field, not the earlier closed one.
        assertTrue(SceneFlow.dialog() != dialog && SceneFlow.dialog().findViewById(R.id.check_inccode_edit) != null);
    }

    /** Back pressed while the first scene load waits on a server that takes it and never answers: the late failure is dropped. */
    @Test
    public void anAnswerAfterLeavingTheHomeScreenIsDropped() throws Exception {
        // Only the login runs here; the home screen is built later, after the app is aimed at the
        // silent host.
        Intent fromLogin = AppFlow.login();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from background threads are collected instead of crashing the run, and the
        // list must end up empty.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e)); // the http-worker's
        try (ServerSocket silent = new ServerSocket(GameServer.PORT, 50, InetAddress.getByName("127.0.0.2"))) {
            ApiEndpoints.setServerHost("127.0.0.2");
            ActivityController<GameSceneActivity> home = Robolectric.buildActivity(GameSceneActivity.class, fromLogin).setup();
            RefreshLayout refresh = home.get().findViewById(R.id.scene_list_refreshLayout);
            // Waits until the first load is in flight, shown by the refresh layout's Refreshing
            // state.
            SceneFlow.until(() -> refresh.getState() == RefreshState.Refreshing, 5000);
            AppFlow.run(500);
            home.get().onBackPressed();
            // The full teardown runs, so a late answer that was not dropped would reach a
            // destroyed activity.
            home.pause().stop().destroy();
        } finally {
            // try-with-resources closes the socket before this sleep, so the pending requests fail
            // inside this second. Any exception from them reaches the collecting handler before
            // the old handler is restored.
            Thread.sleep(1000); // the connections the server closed fail at once
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the string form puts any collected throwable into the failure message.
        assertEquals("[]", thrown.toString());
    }

    /** Opened with no login: the screen goes to the login page and is destroyed without a crash. */
    @Test
    public void aHomeScreenOpenedWithoutALoginGoesToLoginAndCloses() throws Exception {
        AppFlow.startStandIns();
        ActivityController<GameSceneActivity> home = Robolectric.buildActivity(GameSceneActivity.class).setup();
        AppFlow.nextIntent(LoginActivity.class, 1000);
        assertTrue(home.get().isFinishing());
        // Completing the lifecycle checks that a screen which finished during setup can be
        // destroyed without throwing.
        home.pause().stop().destroy();
    }

    /** The rule tapped twice quickly opens two rule dialogs: each one's confirm closes that one. */
    @Test
    public void twoRuleDialogsAreEachConfirmed() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        SceneFlow.tapScene(home, 0, R.id.game_scene_rule);
        AlertDialog first = SceneFlow.dialog();
        // A second quick tap opens a separate AlertDialog, and SceneFlow.dialog returns the latest
        // one.
        SceneFlow.tapScene(home, 0, R.id.game_scene_rule);
        AlertDialog second = SceneFlow.dialog();
        // Confirming the first dialog must close only that one; the 100 ms run lets the dismissal
        // be processed.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.run(100);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.run(100);
        assertFalse(second.isShowing());
    }
}
