/*
 * A VideoView that takes the size its parent offers instead of sizing to the video. It uses
 * getDefaultSize with 0, so an EXACTLY or AT_MOST spec gives the spec size and an UNSPECIFIED spec
 * gives 0.
 */
package com.garvirex.epgamer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoVIew extends VideoView {
    public CustomVideoVIew(Context context) {
        super(context);
    }

    public CustomVideoVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
