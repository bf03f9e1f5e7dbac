/*
 * Loads a list page by page and keeps every loaded row in one shared list. loadNextPage asks the
 * caller's OnNewCallListener for a request for the next page number, combines it with an optional
 * memory cache and extra providers, and hands them to a DataLoader. The listener set up in the
 * constructor then appends the page's rows, advances the page counter and records whether a
 * further page exists. A trailing LoaderItem stands for "more to load"; it is taken off before the
 * next page is appended or when a load fails. reset restarts from the first page, and destroy
 * detaches the loader.
 */
package com.talmetia.oldmike.paginator;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talmetia.oldmike.data_loader.NetworkDataProvider;
import com.talmetia.oldmike.network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.calnedor.dataloader.AndroidDataLoader;
import org.calnedor.dataloader.CacheDataProvider;
import org.calnedor.dataloader.DataLoader;
import org.calnedor.dataloader.DataProvider;
import org.calnedor.dataloader.MemCache;
import org.calnedor.dataloader.SimpleLoadListener;

import retrofit2.Call;

public class PagedLoader<P extends PagedLoader.Page> {
    public static final int PROVIDERS_ADD_AFTER = 0;
    public static final int PROVIDERS_ADD_BEFORE = 1;

    /**
     * Counts pages taken from non-cache providers; loadNextPage requests page + 1, so 0 means the
     * first page is next.
     */
    private int page = 0;
    /**
     * Whether the last network page reported a next_page; while false, loadNextPage does nothing
     * until reset.
     */
    private boolean next = true;
    private DataLoader<P> dataLoader;
    /**
     * Live list returned by getItems; the load callbacks append to it and trim it in place.
     */
    private List<IListItem> items;
    private OnLoadListener onLoadListener;
    private OnNewCallListener onNewCallListener;
    /**
     * Set only when a cache key is given, and consulted only for the first page.
     */
    private CacheDataProvider<MemCache, P> memoryCacheDataProvider;
    private List<DataProvider<P>> additionalProviders;
    private int additionalProvidersAdd = PROVIDERS_ADD_AFTER;

    public PagedLoader(OnNewCallListener onNewCallListener) {
        this(true, null, onNewCallListener);
    }

    public PagedLoader(final boolean autoAddLoaderItem, String memoryCacheKey, OnNewCallListener onNewCallListener) {
        // The listener is checked first, so a null one fails with IllegalArgumentException before
        // any state is built.
        assertOnNewCallListener(onNewCallListener);
        this.onNewCallListener = onNewCallListener;

        items = new ArrayList<>();
        if (memoryCacheKey != null) {
            // For a key of "menu" the cache entry is named "request:menu".
            memoryCacheDataProvider = new CacheDataProvider<>(String.format("request:%s", memoryCacheKey), MemCache.class);
        }

        dataLoader = new AndroidDataLoader<>();
        dataLoader.setListener(new SimpleLoadListener<P>() {
            @Override
            public void onLoadingFinished(int status) {
                // A load that ended without data drops the trailing placeholder and reports
                // failure; any other status is passed on as onLoadingFinished.
                if (status == DataLoader.STATUS_NOT_LOADED) {
                    // remove last progress item
                    if (!items.isEmpty() && items.get(items.size() - 1).getViewType() == IListItem.VIEW_TYPE_LOADER) {
                        items.remove(items.size() - 1);
                    }
                    if (onLoadListener != null) {
                        onLoadListener.onLoaded(false, null);
                    }
                } else {
                    if (onLoadListener != null) {
                        onLoadListener.onLoadingFinished();
                    }
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onDataLoaded(DataLoader.Result<P> result) {
                boolean cacheResponse = false;
                if (result.status == DataLoader.STATUS_LOADED && result.data != null) {
                    // Cached pages are shown but do not advance page or next, so the following
                    // network load still fetches the same page number.
                    cacheResponse = result.provider instanceof CacheDataProvider;
                    Page data = result.data;
                    int currentPage = page;
                    if (!cacheResponse) {
                        page++;
                        next = data.next_page != null;
                    }
                    // if success - remove last progress item
                    if ((autoAddLoaderItem || currentPage != page) && !items.isEmpty() && items.get(items.size() - 1).getViewType() == IListItem.VIEW_TYPE_LOADER) {
                        items.remove(items.size() - 1);
                    }
                    List<IListItem> newPage = data.getItems();
                    // Example: the first page comes from the network with 10 rows and next_page
                    // set, and autoAddLoaderItem is true. page goes from 0 to 1, the 10 rows plus
                    // a LoaderItem are appended, and onLoaded receives those 11 entries.
                    if (autoAddLoaderItem && next && !cacheResponse) {
                        // The placeholder is appended to the list that getItems returned, so the
                        // listener sees it in newPage too.
                        newPage.add(new LoaderItem());
                    }
                    items.addAll(newPage);
                    if (onLoadListener != null) onLoadListener.onLoaded(true, newPage);
                } else {
                    if (!items.isEmpty() && items.get(items.size() - 1).getViewType() == IListItem.VIEW_TYPE_LOADER) {
                        items.remove(items.size() - 1);
                    }
                    if (onLoadListener != null) onLoadListener.onLoaded(false, null);
                }
            }
        });
    }

    private void assertOnNewCallListener(OnNewCallListener onNewCallListener) {
        if (onNewCallListener == null) {
            throw new IllegalArgumentException("onNewCallListener cannot be null");
        }
    }

    @SuppressWarnings("unused")
    public static <T extends IListItem> int getItemsCount(List<T> items) {
        int count = 0;
        for (T item : items) {
            if (item.getViewType() != IListItem.VIEW_TYPE_LOADER) {
                count++;
            }
        }
        return count;
    }

    public void loadNextPage() {
        if (!next) return;
        // Any load in progress is cancelled before the provider list is replaced.
        dataLoader.cancel();
        Call<ApiResponse<P>> call = onNewCallListener.makeNewCallWithPage(this.page + 1);
        List<DataProvider<P>> dataProviders = new ArrayList<>();
        DataProvider<P> networkProvider = new NetworkDataProvider<>(call, page == 0);
        if (page == 0) {// first page only
            if (memoryCacheDataProvider != null) dataProviders.add(memoryCacheDataProvider);
        }
        // For the first page with a cache key, the order is [memory cache, extra providers,
        // network] for PROVIDERS_ADD_BEFORE, or [memory cache, network, extra providers] for
        // PROVIDERS_ADD_AFTER.
        if (additionalProviders != null && additionalProvidersAdd == PROVIDERS_ADD_BEFORE) {
            dataProviders.addAll(additionalProviders);
        }
        dataProviders.add(networkProvider);
        if (additionalProviders != null && additionalProvidersAdd == PROVIDERS_ADD_AFTER) {
            dataProviders.addAll(additionalProviders);
        }
        dataLoader.setProviders(dataProviders);
        dataLoader.loadData();
    }

    public void reset() {
        dataLoader.cancel();
        // Zeroing page before loading makes the memory cache take part again for the refreshed
        // first page.
        page = 0;
        next = true;
        items.clear();
        loadNextPage();
    }

    public List<IListItem> getItems() {
        return items;
    }

    /**
     * Changes which page loadNextPage requests next (page + 1) without touching items or next.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public int getPage() {
        return page;
    }

    public void cancel() {
        if (dataLoader != null) dataLoader.cancel();
    }

    /**
     * After this, cancel does nothing harmful, but loadNextPage and reset use the nulled
     * dataLoader and must not be called.
     */
    public void destroy() {
        cancel();
        if (dataLoader != null) dataLoader.setListener(null);
        dataLoader = null;
    }

    public interface OnNewCallListener<P extends Page> {
        Call<ApiResponse<P>> makeNewCallWithPage(int page);
    }

    public interface OnLoadListener {
        void onLoaded(boolean success, List<IListItem> items);

        void onLoadingFinished();
    }

    @SuppressWarnings("unused")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Page {
        /**
         * Null marks the last page and turns next off.
         */
        public Integer next_page;

        public abstract List getItems();
    }

    /**
     * where is PROVIDERS_ADD_BEFORE or PROVIDERS_ADD_AFTER; any other value leaves the providers
     * out. The list reference is kept and read again on each loadNextPage.
     */
    public void setAdditionalProviders(List<DataProvider<P>> dataProviders, int where) {
        additionalProviders = dataProviders;
        additionalProvidersAdd = where;
    }
}
