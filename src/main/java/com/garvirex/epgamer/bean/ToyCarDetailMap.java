/*
 * Pairs a label with its text for one row of a car's detail list.
 */
package com.garvirex.epgamer.bean;

public class ToyCarDetailMap {

    public String key;
    public String value;

    public ToyCarDetailMap(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
