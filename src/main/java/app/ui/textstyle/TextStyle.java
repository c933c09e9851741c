/*
 * Holds one fixed set of text drawing values: fill, text and stroke colors as ARGB ints, a shadow
 * radius and color, and a Typeface. The class and all six fields are final.
 */
package app.ui.textstyle;

import android.graphics.Typeface;

/**
 * 文本样式类。
 */
public final class TextStyle {

    static {
        new TextStyle(0xFFFFFFFF, 0xFF000000, 0, 0, 0xFFFFFFFF, null);
    }

    /**
     * 填充颜色。
     */
    public final int fillColor;

    /**
     * 文字颜色。
     */
    public final int textColor;

    /**
     * 描边颜色。
     */
    public final int strokeColor;

    /**
     * 阴影半径。
     */
    public final int shadowRadius;

    /**
     * 阴影颜色。
     */
    public final int shadowColor;

    /**
     * 字体。
     */
    public final Typeface typeface;

    /**
     * Stores each argument as given with no range checks; typeface may be null, as the static
     * block passes it.
     */
    public TextStyle(int fillColor, int textColor, int strokeColor, int shadowRadius, int shadowColor, Typeface typeface) {
        this.fillColor = fillColor;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.shadowRadius = shadowRadius;
        this.shadowColor = shadowColor;
        this.typeface = typeface;
    }
}
