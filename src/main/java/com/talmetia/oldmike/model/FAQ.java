/*
 * Serves as a group for the expandable RecyclerView library, with a title and FAQResponse
 * children.
 */
package com.talmetia.oldmike.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class FAQ extends ExpandableGroup<FAQResponse> {


    public FAQ(String title, List<FAQResponse> items) {
        super(title, items);
    }
}
