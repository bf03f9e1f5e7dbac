package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * rate is the label shown beside the bar, rating its preset value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rate {

    private long id;
    private String rate;
    private float rating;

    public long getId() {
        return id;
    }

    public String getRate() {
        return rate;
    }

    public float getRating() {
        return rating;
    }
}
