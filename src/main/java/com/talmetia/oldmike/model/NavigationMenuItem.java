/*
 * Pairs a fixed menu id and string resource with a mutable indicator flag that starts false and
 * can be switched later through its setter.
 */
package com.talmetia.oldmike.model;

/**
 * A drawer entry: a menu id and its string resource.
 */
public class NavigationMenuItem {

    private final int id;
    private final int textRes;
    private boolean indicator;

    public NavigationMenuItem(int id, int textRes) {
        this.id = id;
        this.textRes = textRes;
    }

    public int getId() {
        return id;
    }

    public int getTextRes() {
        return textRes;
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }
}
