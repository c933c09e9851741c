/*
 * Holds one row of a race ranking parsed from JSON, plus display fields derived from it.
 * calculateBean reads pos, totalPos, isMe and lapRecord and writes the text sizes and color
 * resource ids that the display getters return. It must therefore run after the parsed fields are
 * filled and before those getters are read. The display fields have no @Expose, so a Gson instance
 * that requires that annotation neither reads nor writes them.
 */
package com.garvirex.epgamer.bean;

import android.text.TextUtils;

import com.garvirex.epgamer.qx.R;

import com.google.gson.annotations.Expose;

public class RankingRecordBean {
    @Expose
    public int pos = 0;//记录的名次
    @Expose
    public String model = "";//车型
    @Expose
    public String lapRecord = "";//纪录总耗时
    @Expose
    public String drivenBy = "";//玩家昵称
    @Expose
    public String headImgUrl = "";//头像url
    @Expose
    public int isMe = 0;//是否是用户本人，0代表不是
    @Expose
    public int laps = 0;//赛圈数
    @Expose
    public String best5Lap = "";//前5圈平均时间
    @Expose
    public int totalScore = 0;//总积分
    @Expose
    public int totalPos = 0;//总积分排名
    @Expose
    public int reward = 0;//本次积分

    /**
     * Sizes for standard mode: rank 1 uses 20, rank 2 uses 18, rank 3 uses 17, and any other rank,
     * including 0, uses 16.
     */
    public final float Size_Def = 16f;
    public final float Size_One = 20f;
    public final float Size_Two = 18f;
    public final float Size_Three = 17f;

    /**
     * Smaller set used when calculateBean is called with competitionMode true: 17, 16, 15, else 14.
     */
    public final float Size_Ivc_Def = 14f;
    public final float Size_Ivc_One = 17f;
    public final float Size_Ivc_Two = 16f;
    public final float Size_Ivc_Three = 15f;

    /**
     * These hold R.color resource ids, not color values, so a view must resolve them before
     * drawing.
     */
    public float textPosSize = Size_Def;
    public int textPosColor = R.color.color_white;

    public int meTextColor = R.color.color_white;

    /**
     * Badge for the overall score position, driven by totalPos rather than pos.
     */
    public int totalPosColor = R.color.color_white;
    public float totalPosSize = Size_Def;

    public int bestTime1Color = R.color.color_transparent;//圈最快时间背景色
    public int bestTime5Color = R.color.color_transparent;//前5圈平均时间背景色
    public int totalScoreColor = R.color.color_transparent;//总积分背景色

    /**
     * Fields a branch does not assign keep their current values. totalPosSize and totalPosColor
     * are only set when competitionMode is true, and bestTime1Color is never reset. Calling it again on
     * the same object can therefore keep results from the earlier call.
     */
    public void calculateBean(boolean competitionMode) {
        // Competition mode sizes both badges from the smaller Ivc set. For example, pos 2 with
        // totalPos 7 gives textPosSize 16 and totalPosSize 14, and totalPosColor keeps its
        // previous value.
        if (competitionMode) {
            if (pos == 1) {
                textPosSize = Size_Ivc_One;
                textPosColor = R.color.color_ranking_one;
                //最快圈数时间不为0，为最快时间显示背景色
                if (!TextUtils.isEmpty(this.lapRecord) && this.lapRecord.length() >= 8 && !this.lapRecord.equals("00.00.000") && !this.lapRecord.equals("00:00:000") && !this.lapRecord.equals("00:00.000")) {
                    bestTime1Color = R.color.color_ranking_inv_best_time_bg;
                }
            } else if (pos == 2) {
                textPosSize = Size_Ivc_Two;
                textPosColor = R.color.color_ranking_two;
            } else if (pos == 3) {
                textPosSize = Size_Ivc_Three;
                textPosColor = R.color.color_ranking_three;
            } else {
                // Ranks outside 1 to 3 change only the size, so textPosColor keeps whatever it
                // held before.
                textPosSize = Size_Ivc_Def;
            }

            if (totalPos == 1) {
                totalPosSize = Size_Ivc_One;
                totalPosColor = R.color.color_ranking_one;
            } else if (totalPos == 2) {
                totalPosSize = Size_Ivc_Two;
                totalPosColor = R.color.color_ranking_two;
            } else if (totalPos == 3) {
                totalPosSize = Size_Ivc_Three;
                totalPosColor = R.color.color_ranking_three;
            } else {
                totalPosSize = Size_Ivc_Def;
            }
        } else {
            // Standard mode touches only textPosSize and textPosColor; for example, pos 2 gives
            // size 18 with the rank-two color.
            if (pos == 1) {
                textPosSize = Size_One;
                textPosColor = R.color.color_ranking_one;
            } else if (pos == 2) {
                textPosSize = Size_Two;
                textPosColor = R.color.color_ranking_two;
            } else if (pos == 3) {
                textPosSize = Size_Three;
                textPosColor = R.color.color_ranking_three;
            } else {
                textPosSize = Size_Def;
            }
        }

        // Runs in both modes after the rank branches, so for the player's own row it overrides
        // their colors. Rows with pos 1 to 3 keep their rank colors. isMe 1 with pos 5 gets the
        // rank-two color for both textPosColor and totalPosColor, because the choice depends on
        // pos even for the total badge.
        if (this.isMe != 0) {
            if (this.pos > 3) {
                textPosColor = R.color.color_ranking_two;
                totalPosColor = R.color.color_ranking_two;
            }
            meTextColor = R.color.color_ranking_two;
        }
        // TextUtils.isEmpty is true for null as well as for an empty string, so this turns a null
        // model into an empty string and leaves other values as they are.
        model = TextUtils.isEmpty(model) ? "" : model;
    }

    public String getBest5Lap() {
        return best5Lap;
    }

    public int getBestTime1Color() {
        return bestTime1Color;
    }

    public int getBestTime5Color() {
        return bestTime5Color;
    }

    public String getDrivenBy() {
        return drivenBy;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getIsMe() {
        return isMe;
    }

    public String getLapRecord() {
        return lapRecord;
    }

    public int getLaps() {
        return laps;
    }

    public int getMeTextColor() {
        return meTextColor;
    }

    public String getModel() {
        return model;
    }

    public int getPos() {
        return pos;
    }

    public int getReward() {
        return reward;
    }

    public int getTextPosColor() {
        return textPosColor;
    }

    public float getTextPosSize() {
        return textPosSize;
    }

    public int getTotalPos() {
        return totalPos;
    }

    public int getTotalPosColor() {
        return totalPosColor;
    }

    public float getTotalPosSize() {
        return totalPosSize;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getTotalScoreColor() {
        return totalScoreColor;
    }

    public void setBest5Lap(String best5Lap) {
        this.best5Lap = best5Lap;
    }

    public void setBestTime1Color(int bestTime1Color) {
        this.bestTime1Color = bestTime1Color;
    }

    public void setBestTime5Color(int bestTime5Color) {
        this.bestTime5Color = bestTime5Color;
    }

    public void setDrivenBy(String drivenBy) {
        this.drivenBy = drivenBy;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }

    public void setLapRecord(String lapRecord) {
        this.lapRecord = lapRecord;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public void setMeTextColor(int meTextColor) {
        this.meTextColor = meTextColor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setTextPosColor(int textPosColor) {
        this.textPosColor = textPosColor;
    }

    public void setTextPosSize(float textPosSize) {
        this.textPosSize = textPosSize;
    }

    public void setTotalPos(int totalPos) {
        this.totalPos = totalPos;
    }

    public void setTotalPosColor(int totalPosColor) {
        this.totalPosColor = totalPosColor;
    }

    public void setTotalPosSize(float totalPosSize) {
        this.totalPosSize = totalPosSize;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public void setTotalScoreColor(int totalScoreColor) {
        this.totalScoreColor = totalScoreColor;
    }
}
