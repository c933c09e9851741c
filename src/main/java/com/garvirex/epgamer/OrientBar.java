package com.garvirex.epgamer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The control screen's steering bar (activity_render), read by ControlUI as a SeekBar.
 */
public class OrientBar extends SeekBar {
    public OrientBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
