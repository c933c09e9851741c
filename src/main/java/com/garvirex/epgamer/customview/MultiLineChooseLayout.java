/*
 * A tap-to-choose group of text chips laid out left to right that wrap onto new lines. setList
 * builds the chips and clears the choice. Taps and setSelectedIndex share one path that records
 * the index and repaints every chip. onMeasure and onLayout walk the children with the same wrap
 * rule and an 8 dp gap, so the positions placed match the height measured.
 */
package com.garvirex.epgamer.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvirex.epgamer.qx.R;

import java.util.List;

/**
 * Lays its items out left to right, wrapping onto as many lines as needed; one item at a time is
 * chosen by a tap.
 */
public class MultiLineChooseLayout extends ViewGroup implements View.OnClickListener {

    /**
     * -1 means nothing is chosen.
     */
    public int selectedIndex = -1;

    public MultiLineChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the items with one chip per text; nothing is chosen until setSelectedIndex or a tap. */
    public void setList(List<String> items) {
        removeAllViews();
        // 8 dp in pixels, for example 16 px at density 2, giving each chip 32 px of padding at the
        // sides and 16 px at top and bottom.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView chip = new TextView(getContext());
            chip.setText(item);
            chip.setPadding(pad * 2, pad, pad * 2, pad);
            chip.setOnClickListener(this);
            addView(chip);
        }
        // Also resets the new chips to the unchosen colours.
        setSelectedIndex(-1);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView chip = (TextView) getChildAt(i);
            // An index outside 0..childCount-1, such as -1, leaves every chip unselected and grey
            // while still being stored.
            chip.setSelected(i == index);
            chip.setBackgroundColor(ContextCompat.getColor(getContext(), i == index ? R.color.colorPrimary : R.color.color_light_gray));
            chip.setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is one of this group's chips, so indexOfChild gives its position in the
        // list.
        setSelectedIndex(indexOfChild(v));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip may be at most the line's width wide, and its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A line wraps only when something is already on it. A chip wider than the line
            // therefore sits alone on its own line instead of leaving an empty one.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            // The gap is added after every chip, so the fit test for the next chip includes it.
            // With maxWidth 300, gap 16 and chips 120 wide, the second chip fits (136 + 120 =
            // 256), but the third does not (272 + 120 = 392) and wraps.
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Must match the wrap test in onMeasure, or chips would be placed outside the height
            // that was measured.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                y += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
