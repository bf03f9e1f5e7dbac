package org.calnedor.dataloader;

/**
 * A LoadListener that does nothing; override what is needed.
 */
public class SimpleLoadListener<T> implements DataLoader.LoadListener<T> {

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onDataLoaded(DataLoader.Result<T> result) {
    }

    @Override
    public void onLoadingFinished(int status) {
    }
}
