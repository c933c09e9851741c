package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirex.epgamer.AppFlow;
import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/** The way into the home screen and the scenes for the tests (not a test). */
public final class SceneFlow {
    private SceneFlow() { }

    /** Stand-ins up (game server reset), then the account login of the app: LoginOfficial → GameScene. */
    static GameSceneActivity loginToHome() throws Exception {
        return home(AppFlow.login());
    }

    /** The home screen the login opened, its scenes shown. */
    public static GameSceneActivity home(Intent fromLogin) throws InterruptedException {
        GameSceneActivity home = Robolectric.buildActivity(GameSceneActivity.class, fromLogin).setup().get();
        RecyclerView list = home.findViewById(R.id.game_scene_gridview);
        until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 10000);
        return home;
    }

    /** Taps the scene at position (scrolled into view) as a user would. */
    static void tapScene(GameSceneActivity home, int position, int viewId) throws Exception {
        RecyclerView list = home.findViewById(R.id.game_scene_gridview);
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** Home → tap the scene → its car list (cars loaded). */
    public static SceneCarListActivity openScene(GameSceneActivity home, int position) throws Exception {
        tapScene(home, position, R.id.game_scene_bg);
        SceneCarListActivity cars = AppFlow.next(SceneCarListActivity.class, 10000);
        until(() -> cars.carAdapter.getCount() > 0 && cars.carListView.getChildCount() > 0, 10000);
        return cars;
    }

    /** Home → the scene at this position → its first car → Play: the Intent the app opens the control screen with. */
    public static Intent play(GameSceneActivity home, int position) throws Exception {
        SceneCarListActivity cars = openScene(home, position);
        tapCar(cars.carListView, 0, R.id.toycar_startplay_btn);
        return AppFlow.nextIntent(ControlUI.class, 10000);
    }

    /** The row view of a list position (after the list's headers). */
    static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Taps a car row open, then one of its buttons (toycar_startplay_btn, toycar_trysee_btn). */
    public static void tapCar(ListView list, int position, int buttonId) throws Exception {
        list.setSelection(position + list.getHeaderViewsCount()); // scrolled into view
        until(() -> row(list, position) != null, 3000);
        View row = row(list, position);
        if (row.findViewById(R.id.toycar_detail_layout).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.toycar_list_item_layout).performClick();
            until(() -> row(list, position).findViewById(R.id.toycar_detail_layout).getVisibility() == View.VISIBLE, 3000);
        }
        row(list, position).findViewById(buttonId).performClick();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the app (main looper and real time) until the condition holds. */
    static void until(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        if (!AppFlow.until(condition, maxMillis)) {
            throw new AssertionError("condition not met within " + maxMillis + " ms");
        }
    }

    /** The latest alert dialog once it shows (spinners are passed over). */
    static AlertDialog dialog() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 8000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
