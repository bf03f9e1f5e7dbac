package org.calnedor.dataloader;

import java.util.List;

/**
 * Runs its providers in order and reports their results to one listener.
 */
public interface DataLoader<T> {

    /** A provider delivered data; also the finish status of a load that delivered any. */
    int STATUS_LOADED = 1001;
    /** The finish status of a load in which no provider delivered data. */
    int STATUS_NOT_LOADED = 1002;

    void setListener(LoadListener<T> listener);

    void addProvider(DataProvider<T> provider);

    void setProviders(List<DataProvider<T>> providers);

    void loadData();

    void cancel();

    interface LoadListener<T> {
        void onLoadStarted();

        void onDataLoaded(Result<T> result);

        void onLoadingFinished(int status);
    }

    class Result<T> {
        public int status;
        public T data;
        public DataProvider<T> provider;

        public Result(int status, T data, DataProvider<T> provider) {
            this.status = status;
            this.data = data;
            this.provider = provider;
        }
    }
}
