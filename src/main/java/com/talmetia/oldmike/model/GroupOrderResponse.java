/*
 * Holds a group order as Jackson reads it: its id, its group code and its lines, with JSON keys
 * not declared here skipped.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupOrderResponse {

    private long id;
    private String group_code;
    private List<Item> items;

    public long getId() {
        return id;
    }

    public String getGroup_code() {
        return group_code;
    }

    public List<Item> getItems() {
        return items;
    }
}
