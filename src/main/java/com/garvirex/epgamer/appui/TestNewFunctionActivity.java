/*
 * Shows the activity_test_new_function layout and nothing more; onDestroy only calls the
 * superclass, so the activity keeps no state.
 */
package com.garvirex.epgamer.appui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvirex.epgamer.qx.R;

public class TestNewFunctionActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_new_function);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
