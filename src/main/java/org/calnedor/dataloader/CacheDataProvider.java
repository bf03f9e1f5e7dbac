package org.calnedor.dataloader;

/**
 * Serves the data last stored under its key. AndroidDataLoader stores here what the other
 * providers of the same load delivered. C names the cache; MemCache is the one there is.
 */
public class CacheDataProvider<C extends MemCache, T> implements DataProvider<T> {

    private final String key;
    private T result;

    public CacheDataProvider(String key, Class<C> cacheClass) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean load() {
        result = (T) MemCache.get(key);
        return result != null;
    }

    void store(T data) {
        MemCache.put(key, data);
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public Object getMetadata() {
        return key;
    }

    @Override
    public boolean forceLoading() {
        return false;
    }
}
