/*
 * Wraps the restaurants array of the JSON reply in a list of nested Location entries, each holding
 * name, address, phone and opening hours as plain strings.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The restaurants listed on the locations screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RLocation {

    private List<Location> restaurants;

    public List<Location> getRestaurants() {
        return restaurants;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Location {
        private String name;
        private String address;
        private String phone;
        /**
         * Opening hours are kept as one text field, not parsed into times.
         */
        private String opening_hours;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public String getOpening_hours() {
            return opening_hours;
        }
    }
}
