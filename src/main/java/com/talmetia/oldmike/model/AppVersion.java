/*
 * Carries the Android version number that Jackson reads from the "android" JSON field.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppVersion {
    @JsonProperty("android")
    private int androidVersion;

    public int getAndroidVersion() {
        return androidVersion;
    }

}
