/*
 * Maps the checkout modes from JSON, one object for each of the keys in_house, takeaway, buffet
 * and collect_at_bar. Buffet and collect_at_bar share the CheckoutChild type. Jackson leaves any
 * key missing from the response as a null field, so callers should check each getter before using
 * it.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CheckoutOption {

    @JsonProperty("in_house")
    private InHouse inHouse;

    @JsonProperty("takeaway")
    private TakeAway takeAway;

    @JsonProperty("buffet")
    private CheckoutChild buffet;

    @JsonProperty("collect_at_bar")
    private CheckoutChild collectAtBar;

    public InHouse getInHouse() {
        return inHouse;
    }

    public void setInHouse(InHouse inHouse) {
        this.inHouse = inHouse;
    }

    public TakeAway getTakeAway() {
        return takeAway;
    }

    public void setTakeAway(TakeAway takeAway) {
        this.takeAway = takeAway;
    }

    public CheckoutChild getBuffet() {
        return buffet;
    }

    public void setBuffet(CheckoutChild buffet) {
        this.buffet = buffet;
    }

    public CheckoutChild getCollectAtBar() {
        return collectAtBar;
    }

    public void setCollectAtBar(CheckoutChild collectAtBar) {
        this.collectAtBar = collectAtBar;
    }
}
