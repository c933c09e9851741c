/*
 * Shows the splash layout, starts UpdateConfigActivity and finishes itself at once, so going back
 * never lands on this screen.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvirex.epgamer.qx.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_main);

        Intent i = new Intent(this, UpdateConfigActivity.class);
        startActivity(i);

        finish();
    }
}
