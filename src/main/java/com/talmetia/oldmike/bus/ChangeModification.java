package com.talmetia.oldmike.bus;

/**
 * Event carrying a price change of the chosen modifications.
 */
public class ChangeModification {
    private double newPrice;

    public ChangeModification(double newPrice) {
        this.newPrice = newPrice;
    }

    public double getNewPrice() {
        return newPrice;
    }
}
