package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A choice inside in-house or takeaway, such as table number or next break.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckoutSubOption {

    private boolean allowed;
    private String label;

    public boolean isAllowed() {
        return allowed;
    }

    public String getLabel() {
        return label;
    }
}
