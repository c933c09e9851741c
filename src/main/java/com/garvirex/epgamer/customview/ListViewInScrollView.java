/*
 * A ListView for use inside a scroll container: it always measures with a very large AT_MOST
 * height, so it sizes to all its rows.
 */
package com.garvirex.epgamer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewInScrollView extends ListView {
    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size inside the MeasureSpec size bits, because the top two
        // bits hold the mode.
        int expand = Integer.MAX_VALUE >> 2;

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(expand, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
