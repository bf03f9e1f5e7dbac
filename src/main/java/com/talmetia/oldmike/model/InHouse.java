/*
 * Extends the checkout child fields with the in-house choices, mapping the JSON keys table_number
 * and table_reservation onto two sub-options.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InHouse extends CheckoutChild {

    @JsonProperty("table_number")
    private CheckoutSubOption tableNumber;

    @JsonProperty("table_reservation")
    private CheckoutSubOption tableReservation;

    public CheckoutSubOption getTableNumber() {
        return tableNumber;
    }

    public CheckoutSubOption getTableReservation() {
        return tableReservation;
    }
}
