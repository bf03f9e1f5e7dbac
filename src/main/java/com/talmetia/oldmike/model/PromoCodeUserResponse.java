/*
 * Reads the list under the JSON key advertised into promo codes, skipping all other keys.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoCodeUserResponse {

    private List<PromoCode> advertised;

    public List<PromoCode> getAdvertised() {
        return advertised;
    }
}
