/*
 * Draws a TextView with up to four black edge lines, each switched on or off by XML attributes
 * that the constructors read once through readAttributes. onDraw paints the chosen lines first and
 * then calls the superclass, so the text is drawn on top of the borders.
 */
package com.garvirex.epgamer.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvirex.epgamer.qx.R;

@SuppressLint("AppCompatCustomView")
public class BorderTextView extends TextView {
    /**
     * Offset pulled in from the right and bottom edges so those lines land on the last pixel
     * column and row. It is not the stroke thickness, because the Paint keeps its default hairline
     * stroke.
     */
    public int lineWidth = 1;
    public boolean showLeftBorder = true;
    public boolean showRightBorder = true;
    public boolean showTopBorder = true;
    public boolean showBottomBorder = true;


    public BorderTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Each border stays shown when its attribute is unset. With null attrs every default is kept.
     * borderStroke set to false turns lineWidth from 1 to 0.
     */
    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BorderTextView, 0, 0);
            showLeftBorder  = a.getBoolean(R.styleable.BorderTextView_borderLeft, true);
            showRightBorder = a.getBoolean(R.styleable.BorderTextView_borderRight, true);
            showTopBorder   = a.getBoolean(R.styleable.BorderTextView_borderTop, true);
            showBottomBorder= a.getBoolean(R.styleable.BorderTextView_borderBottom, true);

            if (!a.getBoolean(R.styleable.BorderTextView_borderStroke, true)) {
                lineWidth = 0;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A new Paint is built on every draw and only its colour is set, so every line uses the
        // default hairline stroke.
        Paint border = new Paint();
        border.setColor(Color.BLACK);


        // Example: for a 100x40 view with lineWidth 1, the right line sits at x=99 and the bottom
        // line at y=39.
        if(showTopBorder) canvas.drawLine(0, 0, getWidth() - lineWidth, 0, border);//top

        if(showLeftBorder) canvas.drawLine(0, 0, 0, getHeight() - lineWidth, border);//left

        if(showRightBorder) canvas.drawLine(getWidth() - lineWidth, 0, getWidth()-lineWidth, getHeight() - lineWidth, border);//right

        if(showBottomBorder)  canvas.drawLine(0, getHeight() - lineWidth, getWidth() - lineWidth, getHeight() - lineWidth, border);//bottom

        super.onDraw(canvas);
    }
}
