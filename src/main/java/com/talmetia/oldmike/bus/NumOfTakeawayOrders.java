/*
 * Event carrying a single order count, set at construction and then only read.
 */
package com.talmetia.oldmike.bus;

public class NumOfTakeawayOrders {
    private int numOfOrders;

    public NumOfTakeawayOrders(int numOfOrders) {
        this.numOfOrders = numOfOrders;
    }

    public int getNumOfOrders() {
        return numOfOrders;
    }
}
