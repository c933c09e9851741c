/*
 * Holds a list of car speed values, which is null until setCarSpeeds assigns one.
 */
package com.garvirex.epgamer.bean;

import java.util.ArrayList;

public class CarConfigBean {
    public ArrayList<Float> carSpeeds;

    public ArrayList<Float> getCarSpeeds() {
        return carSpeeds;
    }

    public void setCarSpeeds(ArrayList<Float> carSpeeds) {
        this.carSpeeds = carSpeeds;
    }

}
