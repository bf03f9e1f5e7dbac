/*
 * Contract for list rows: each row reports a view type, and 0 marks a loading placeholder.
 */
package com.talmetia.oldmike.paginator;

public interface IListItem {
    int VIEW_TYPE_LOADER = 0;

    int getViewType();
}
