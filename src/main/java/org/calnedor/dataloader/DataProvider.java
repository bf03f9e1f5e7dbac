package org.calnedor.dataloader;

/**
 * One source of data for a DataLoader. load() may block: it runs off the main thread.
 */
public interface DataProvider<T> {

    /** Returns true when getResult() holds data. */
    boolean load();

    T getResult();

    Object getMetadata();

    /** True: load even when an earlier provider of the same load already delivered data. */
    boolean forceLoading();
}
