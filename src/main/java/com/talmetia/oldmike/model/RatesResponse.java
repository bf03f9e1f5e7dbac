/*
 * Reads the list under the JSON key ratings into Rate entries, skipping all other keys.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RatesResponse {

    private List<Rate> ratings;

    public List<Rate> getRatings() {
        return ratings;
    }
}
