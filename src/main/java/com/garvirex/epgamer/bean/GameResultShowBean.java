/*
 * Holds four display text slots that start as empty strings. Nothing here fills them; each is
 * changed only through its setter or by direct assignment. The fields carry no @Expose.
 */
package com.garvirex.epgamer.bean;

public class GameResultShowBean {
    public String showText_1 = "";
    public String showText_2 = "";
    public String showText_3 = "";
    public String showText_4 = "";

    public String getShowText_1() {
        return showText_1;
    }

    public String getShowText_2() {
        return showText_2;
    }

    public String getShowText_3() {
        return showText_3;
    }

    public String getShowText_4() {
        return showText_4;
    }

    public void setShowText_1(String showText_1) {
        this.showText_1 = showText_1;
    }

    public void setShowText_2(String showText_2) {
        this.showText_2 = showText_2;
    }

    public void setShowText_3(String showText_3) {
        this.showText_3 = showText_3;
    }

    public void setShowText_4(String showText_4) {
        this.showText_4 = showText_4;
    }

}
