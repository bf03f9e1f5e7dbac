package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * token is the payment request token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
