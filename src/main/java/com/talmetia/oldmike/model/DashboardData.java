/*
 * Holds the dashboard summary that Jackson reads from JSON and ignores unknown fields for. Missing
 * numbers default to 0, and a missing group code or order-id list stays null. The same
 * num_of_takeaway_orders key also arrives in push data, where the messaging service turns it into
 * an event.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardData {

    @JsonProperty("group_code")
    private String groupCode;

    /**
     * A count of items from the JSON group_items field, not a list.
     */
    @JsonProperty("group_items")
    private int groupItems;

    /**
     * Stays 0 when the response has no group_order_id.
     */
    @JsonProperty("group_order_id")
    private long groupOrderID;

    @JsonProperty("num_of_takeaway_orders")
    private int numTakeawayOrders;

    /**
     * Order ids arrive as strings, not numbers, and the list is null when the key is absent.
     */
    @JsonProperty("takeaway_orders_ids")
    private ArrayList<String> takeawayOrdersID;

    /**
     * Stays 0 when the key is absent, the same as when there are no unread notifications.
     */
    @JsonProperty("num_of_unread_notifications")
    private int numOfUnreadNotifications;




    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public int getGroupItems() {
        return groupItems;
    }

    public void setGroupItems(int groupItems) {
        this.groupItems = groupItems;
    }

    public long getGroupOrderID() {
        return groupOrderID;
    }

    public void setGroupOrderID(long groupOrderID) {
        this.groupOrderID = groupOrderID;
    }

    public int getNumTakeawayOrders() {
        return numTakeawayOrders;
    }

    public void setNumTakeawayOrders(int numTakeawayOrders) {
        this.numTakeawayOrders = numTakeawayOrders;
    }

    public ArrayList<String> getTakeawayOrdersID() {
        return takeawayOrdersID;
    }

    public void setTakeawayOrdersID(ArrayList<String> takeawayOrdersID) {
        this.takeawayOrdersID = takeawayOrdersID;
    }

    public int getNumOfUnreadNotifications() {
        return numOfUnreadNotifications;
    }

    public void setNumOfUnreadNotifications(int numOfUnreadNotifications) {
        this.numOfUnreadNotifications = numOfUnreadNotifications;
    }
}
