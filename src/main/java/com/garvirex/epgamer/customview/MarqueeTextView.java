package com.garvirex.epgamer.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * One line of notices scrolling from right to left: the texts given to setTextList follow one
 * another, itemMarginRight px apart, moving speed px a frame; with loop set the line comes round
 * again once it has passed.
 */
public class MarqueeTextView extends TextView implements Runnable {

    private static final long FRAME_MS = 16L;

    private boolean loop;
    private float speed = 1.0F;
    private int itemMarginRight;
    private boolean running;
    private float offset;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public MarqueeTextView setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public MarqueeTextView setItemMarginRight(int itemMarginRight) {
        this.itemMarginRight = itemMarginRight;
        return this;
    }

    /** One line that may run past the view's width. */
    public MarqueeTextView init() {
        setSingleLine(true);
        setHorizontallyScrolling(true);
        setEllipsize(null);
        offset = -getWidth();
        return this;
    }

    public MarqueeTextView start() {
        running = true;
        removeCallbacks(this);
        postDelayed(this, FRAME_MS);
        return this;
    }

    /** Replaces the texts; the line starts again from the right edge. */
    public void setTextList(List<String> texts) {
        String gap = "\u3000";
        float gapWidth = getPaint().measureText(gap);
        StringBuilder margin = new StringBuilder(gap);
        for (float w = gapWidth; w < itemMarginRight; w += gapWidth) {
            margin.append(gap);
        }
        setText(TextUtils.join(margin, texts));
        offset = -getWidth();
        scrollTo((int) offset, 0);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        offset += speed;
        if (offset > getPaint().measureText(getText().toString())) {
            if (!loop) {
                running = false;
                return;
            }
            offset = -getWidth();
        }
        scrollTo((int) offset, 0);
        postDelayed(this, FRAME_MS);
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
