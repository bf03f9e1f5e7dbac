/*
 * Reads only the id of a placed order from the JSON, skipping every other key.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPlaceResponse {

    private long id;

    public long getId() {
        return id;
    }
}
