package com.garvirex.epgamer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The control screen's throttle bar (activity_render), read by ControlUI as a SeekBar.
 */
public class ThrottleBar extends SeekBar {
    public ThrottleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
