/*
 * Each loadData call copies the provider list, marks itself as the current load with a fresh token
 * object, and runs the copy on a daemon thread. Every listener callback is posted to the main
 * looper and dropped at delivery time unless its load is still current, so a newer loadData or a
 * cancel silences an older run, whose worker also stops at its next provider. Data from any
 * provider that is not a cache is stored into every cache provider of the same run.
 */
package org.calnedor.dataloader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the providers one after another on a background thread and calls the listener back on
 * the main thread. After a provider delivered data only providers that force loading still run.
 */
public class AndroidDataLoader<T> implements DataLoader<T> {

    private final List<DataProvider<T>> providers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadListener<T> listener;
    /** Marks the load whose callbacks are still delivered; null after cancel(). */
    private volatile Object currentLoad;

    public AndroidDataLoader() {
    }

    @Override
    public void setListener(LoadListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void addProvider(DataProvider<T> provider) {
        providers.add(provider);
    }

    @Override
    public void setProviders(List<DataProvider<T>> providers) {
        this.providers.clear();
        this.providers.addAll(providers);
    }

    @Override
    public void loadData() {
        // Compared by identity, so each call gets a distinct mark.
        final Object load = new Object();
        // Copied so that providers added or replaced while the thread runs leave this load
        // unchanged.
        final List<DataProvider<T>> list = new ArrayList<>(providers);
        currentLoad = load;
        deliver(load, l -> l.onLoadStarted());
        Thread thread = new Thread(() -> {
            boolean loaded = false;
            for (DataProvider<T> provider : list) {
                // Checked only between providers: a provider already inside load() runs to its
                // end.
                if (currentLoad != load) return;
                if (loaded && !provider.forceLoading()) continue;
                boolean ok;
                try {
                    ok = provider.load();
                } catch (RuntimeException e) {
                    // A throwing provider counts as not loaded, and the next one is tried.
                    ok = false;
                }
                if (!ok) continue;
                loaded = true;
                T data = provider.getResult();
                // Data that came from a cache is not written back into the caches.
                if (!(provider instanceof CacheDataProvider)) store(list, data);
                Result<T> result = new Result<>(STATUS_LOADED, data, provider);
                deliver(load, l -> l.onDataLoaded(result));
            }
            // Example: first provider fails, second succeeds, giving one onDataLoaded and then
            // STATUS_LOADED; if all fail, only STATUS_NOT_LOADED follows onLoadStarted.
            int status = loaded ? STATUS_LOADED : STATUS_NOT_LOADED;
            deliver(load, l -> l.onLoadingFinished(status));
        }, "AndroidDataLoader");
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private void store(List<DataProvider<T>> list, T data) {
        for (DataProvider<T> provider : list) {
            if (provider instanceof CacheDataProvider) ((CacheDataProvider<?, T>) provider).store(data);
        }
    }

    private void deliver(Object load, Callback<T> callback) {
        handler.post(() -> {
            LoadListener<T> l = listener;
            if (currentLoad == load && l != null) callback.call(l);
        });
    }

    @Override
    public void cancel() {
        currentLoad = null;
    }

    private interface Callback<T> {
        void call(LoadListener<T> listener);
    }
}
