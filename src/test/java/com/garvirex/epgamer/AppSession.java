package com.garvirex.epgamer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;

import com.garvirex.epgamer.appui.GameSceneActivity;
import com.garvirex.epgamer.appui.LoginActivity;
import com.garvirex.epgamer.appui.SceneCarListActivity;
import com.garvirex.epgamer.appui.SceneFlow;
import com.garvirex.epgamer.appui.UserActivity;
import com.garvirex.epgamer.appui.SplashActivity;
import com.garvirex.epgamer.appui.UpdateConfigActivity;
import com.garvirex.epgamer.qx.R;
import com.garvirex.epgamer.qx.wxapi.WXEntryActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.Car;
import stubs.wechat.WeChat;

/**
 * Not a test (surefire's name patterns skip it): the app session that AppMain runs. Starts the
 * stand-ins, launches SplashActivity, accepts the consent dialog, logs in with WeChat (the
 * stand-in), enters a scene and drives a car (the stand-in car), opens the user centre, and
 * prints each screen it reaches and draws it to a PNG (Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    @Test
    public void run() throws Exception {
        AppFlow.startStandIns();
        AppFlow.start(SplashActivity.class);
        UpdateConfigActivity update = AppFlow.next(UpdateConfigActivity.class, 1000);
        show(update);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        LoginActivity login = AppFlow.next(LoginActivity.class, 15000);
        show(login);
        // WeChat login through the WeChat stand-in
        TheApp.wxApi = new WeChat(login);
        login.findViewById(R.id.third_login_wx).performClick();
        AppFlow.next(WXEntryActivity.class, 1000);
        GameSceneActivity home = AppFlow.next(GameSceneActivity.class, 10000);
        AppFlow.run(3000);
        show(home);
        // a scene, its cars, and driving one over its video feed (the stand-in car)
        Car car = Car.start();
        SceneCarListActivity cars = SceneFlow.openScene(home, 0);
        show(cars);
        SceneFlow.tapCar(cars.carListView, 0, R.id.toycar_startplay_btn);
        ControlUI ui = AppFlow.next(ControlUI.class, 10000);
        SurfaceHolder holder = shadowOf(ui.playSurface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(ui.playSurface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        AppFlow.until(() -> car.video.framesSent() > 10, 10000);
        show(ui);
        System.out.println("car: control levels " + Arrays.toString(car.lastLevels()) + ", video frames sent " + car.video.framesSent());
        ui.postExit(-8998);
        AppFlow.run(3000);
        // the user centre, from the avatar on the home screen
        home.findViewById(R.id.game_scene_head_img).performClick();
        Activity user = AppFlow.next(UserActivity.class, 5000);
        AppFlow.run(2000);
        show(user);
    }

    static void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
        AppFlow.dump(root, "", tree);
        System.out.print(tree);
        if (root.getWidth() > 0) {
            String out = System.getProperty("app.screenshot", "target/app-screenshot") + "-" + a.getClass().getSimpleName() + ".png";
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot -> " + out);
        }
    }
}
