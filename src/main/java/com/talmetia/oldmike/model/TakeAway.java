/*
 * Adds three takeaway choices to the checkout child fields: asap, which keeps its JSON name, and
 * next_break and pick_your_time, mapped to camelCase fields.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TakeAway extends CheckoutChild {

    private CheckoutSubOption asap;

    @JsonProperty("next_break")
    private CheckoutSubOption nextBreak;

    @JsonProperty("pick_your_time")
    private CheckoutSubOption pickYourTime;

    public CheckoutSubOption getAsap() {
        return asap;
    }

    public CheckoutSubOption getNextBreak() {
        return nextBreak;
    }

    public CheckoutSubOption getPickYourTime() {
        return pickYourTime;
    }
}
