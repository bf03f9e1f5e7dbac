/*
 * Maps the snake_case JSON settings onto camelCase fields through the annotations, with undeclared
 * keys skipped.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Settings read before login. emergencyShutdown is 1 while ordering is shut.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreLoginFetch {

    /**
     * A missing key leaves each boolean false and the int 0.
     */
    @JsonProperty("shop_mode")
    private boolean shopMode;

    @JsonProperty("guest_allowed")
    private boolean guestAllowed;

    @JsonProperty("app_version")
    private AppVersion appVersion;

    @JsonProperty("emergency_shutdown")
    private int emergencyShutdown;

    @JsonProperty("checkout_options")
    private CheckoutOption checkoutOptions;

    public boolean isShopMode() {
        return shopMode;
    }

    public boolean isGuestAllowed() {
        return guestAllowed;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the int unchanged despite its is prefix, so callers must compare it with a value
     * instead of testing it as a boolean.
     */
    public int isEmergencyShutdown() {
        return emergencyShutdown;
    }

    public CheckoutOption getCheckoutOptions() {
        return checkoutOptions;
    }
}
