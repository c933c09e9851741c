/*
 * Holds end-of-game totals: remaining blood, damaged and destroyed tank counts with their coin
 * amounts, and a total. Every field defaults to zero and is assigned as received.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class GameM3GameResultBean {
    @Expose
    public int blood = 0;

    @Expose
    public int damagedTanks = 0;

    @Expose
    public int damagedCoins = 0;

    @Expose
    public int destroyedTanks = 0;

    @Expose
    public int destroyedCoins = 0;

    /**
     * totalCoins is stored as given; nothing here adds damagedCoins and destroyedCoins to check or
     * produce it.
     */
    @Expose
    public int totalCoins = 0;

    public int getBlood() {
        return blood;
    }

    public int getDamagedCoins() {
        return damagedCoins;
    }

    public int getDamagedTanks() {
        return damagedTanks;
    }

    public int getDestroyedCoins() {
        return destroyedCoins;
    }

    public int getDestroyedTanks() {
        return destroyedTanks;
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    public void setBlood(int blood) {
        this.blood = blood;
    }

    public void setDamagedCoins(int damagedCoins) {
        this.damagedCoins = damagedCoins;
    }

    public void setDamagedTanks(int damagedTanks) {
        this.damagedTanks = damagedTanks;
    }

    public void setDestroyedCoins(int destroyedCoins) {
        this.destroyedCoins = destroyedCoins;
    }

    public void setDestroyedTanks(int destroyedTanks) {
        this.destroyedTanks = destroyedTanks;
    }

    public void setTotalCoins(int totalCoins) {
        this.totalCoins = totalCoins;
    }

}
