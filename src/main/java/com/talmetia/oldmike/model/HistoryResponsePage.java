package com.talmetia.oldmike.model;

import com.talmetia.oldmike.paginator.PagedLoader;

import java.util.List;

/**
 * One page of orders under "items".
 */
public class HistoryResponsePage extends PagedLoader.Page {

    private List<Order> items;

    @Override
    public List<Order> getItems() {
        return items;
    }
}
