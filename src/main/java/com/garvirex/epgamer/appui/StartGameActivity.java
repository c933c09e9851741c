/*
 * Landscape start screen without a title bar. It hides the navigation bar in sticky immersive
 * mode, asks the window to turn the screen on, and plays a bundled promotional video in a loop
 * behind a start button. Tapping start opens ToyCarListActivity and finishes this screen.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.garvirex.epgamer.customview.CustomVideoVIew;
import com.garvirex.epgamer.qx.R;

public class StartGameActivity extends BaseActivity {

    @Override
    public boolean isTransparentBar() {
        return true;
    }

    @Override
    public boolean needsTitleBar() {
        return false;
    }

    @Override
    public boolean isPortrait() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_game);

        // Sticky immersive with a stable, hide-navigation layout keeps the navigation bar hidden
        // and lets it return only briefly after a swipe, without the content resizing.
        final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        CustomVideoVIew videoView = findViewById(R.id.game_videoview);
        // The android.resource scheme addresses the raw video through this app's package name and
        // its resource id.
        Uri uri=Uri.parse("android.resource://" +getPackageName() + "/" + R.raw.toycar_publicity_video);
        videoView.setVideoURI(uri);
        // start is requested straight away; onPrepared starts it again and only then turns on
        // looping, since looping is set on the MediaPlayer that exists once preparation is done.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        Button startButton = findViewById(R.id.game_start_btn);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        if(v.getId() == R.id.game_start_btn) {
            Intent it = new Intent(this, ToyCarListActivity.class);
            startActivity(it);
            // Finishing here means back from the car list does not return to the video.
            finish();
        }
    }

    @Override
    public void onLoadState(boolean isMainLoad, String result) {

    }
}
