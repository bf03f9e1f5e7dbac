package com.talmetia.oldmike.acm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that exposes the sync adapter's binder to the sync framework.
 */
public class CSyncService extends Service {
    // Storage for an instance of the sync adapter
    private static CSyncAdapter sSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        // The lock and null check keep a single adapter per process even if several service
        // instances call onCreate.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new CSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so sSyncAdapter is set by now.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
