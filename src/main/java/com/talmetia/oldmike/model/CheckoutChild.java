package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * allowed: the option is offered; active: it can be ordered now; blockers: the time ranges when
 * it is blocked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckoutChild {

    private boolean allowed;
    private boolean active;
    private String label;
    private List<Blocker> blockers;

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isActive() {
        return active;
    }

    public String getLabel() {
        return label;
    }

    public List<Blocker> getBlockers() {
        return blockers;
    }
}
