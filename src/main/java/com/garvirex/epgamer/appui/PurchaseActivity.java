/*
 * Bare activity that only runs the base onCreate without setting a layout, and answers the
 * base-class hooks with no back button, no toolbar, a null title and empty click and result
 * handlers.
 */
package com.garvirex.epgamer.appui;

import android.os.Bundle;
import android.view.View;

public class PurchaseActivity extends BaseActivity {


    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        // Returns null as its title.
        return null;
    }

    @Override
    public void onResult(boolean success, String errMsg) {

    }

    @Override
    public void onTitleClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public boolean isFullScreenInput() {
        return false;
    }
}
