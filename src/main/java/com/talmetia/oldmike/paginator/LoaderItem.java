/*
 * A list row whose view type is always the loader placeholder.
 */
package com.talmetia.oldmike.paginator;

public class LoaderItem implements IListItem {
    @Override
    public int getViewType() {
        return VIEW_TYPE_LOADER;
    }
}
