/*
 * Callback for a touch position given as x and y floats, plus a boolean finger flag.
 */
package com.garvirex.epgamer.bean;

public interface IJoystickViewListener {
    void onTouch(float x, float y, boolean finger);
}
