/*
 * Reads the list under the JSON key promocodes into promo codes, skipping all other keys.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromocodesResponse {

    private List<PromoCode> promocodes;

    public List<PromoCode> getPromocodes() {
        return promocodes;
    }
}
