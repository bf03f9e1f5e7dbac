/*
 * Holds one history order as read from JSON: its id, total, creation time string, product lines
 * and group-order flag. As an IListItem it always reports view type 3.
 */
package com.talmetia.oldmike.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talmetia.oldmike.paginator.IListItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * One order of the history list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements IListItem {

    public static final int VIEW_TYPE_ORDER = 3;

    private long id;
    /**
     * BigDecimal keeps the amount in exact decimal form rather than as a binary double.
     */
    private BigDecimal value;
    private String created_at;
    private List<Item> products;
    private boolean is_group_order;

    public long getId() {
        return id;
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getCreated_at() {
        return created_at;
    }

    public List<Item> getProducts() {
        return products;
    }

    public boolean isIs_group_order() {
        return is_group_order;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE_ORDER;
    }
}
