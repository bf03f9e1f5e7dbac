/*
 * Holds the restaurant's name and its privacy policy link and email, mapping the snake_case JSON
 * keys onto camelCase fields and skipping any key not declared.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Restaurant {

    private String name;

    @JsonProperty("privacy_policy_url")
    private String privacyPolicyUrl;

    @JsonProperty("privacy_policy_email")
    private String privacyPolicyEmail;

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getPrivacyPolicyEmail() {
        return privacyPolicyEmail;
    }
}
