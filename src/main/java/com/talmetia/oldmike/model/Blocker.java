package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A blocked time range; from and to are "HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Blocker {

    private String from;
    private String to;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
