/*
 * Carries the ToyCarBean list of a reply on top of whatever BaseResBean holds.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.ToyCarBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CarListResBean extends BaseResBean {
    /**
     * Null when the JSON has no cars key; getCars hands back this same list.
     */
    @Expose public ArrayList<ToyCarBean> cars;

    public ArrayList<ToyCarBean> getCars() {
        return cars;
    }

    public void setCars(ArrayList<ToyCarBean> cars) {
        this.cars = cars;
    }
}
