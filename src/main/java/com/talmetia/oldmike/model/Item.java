/*
 * Describes one order line as read from JSON: its id, count, article details and who added it,
 * with the nested Joiner holding only that person's name.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One order line. joiner_id is 0 for the user's own lines; joiner may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {

    private long id;
    private int count;
    private Article details;
    /**
     * Stays 0 when the JSON has no joiner_id, since a primitive long defaults to zero.
     */
    private long joiner_id;
    private Joiner joiner;

    public long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public Article getDetails() {
        return details;
    }

    public long getJoiner_id() {
        return joiner_id;
    }

    public Joiner getJoiner() {
        return joiner;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Joiner {
        private String name;

        public String getName() {
            return name;
        }
    }
}
