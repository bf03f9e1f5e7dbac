package com.talmetia.oldmike.acm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.talmetia.oldmike.utils.SettingsManager;

/**
 * Sync adapter for the app's accounts.
 * <p>
 * Syncing only proceeds for the active account and currently transfers no data.
 */
public class CSyncAdapter extends AbstractThreadedSyncAdapter {

    // Interval at which to synchronize the data,
    // in seconds - (6 hours)
    private final AccountManager mAccountManager;
    /**
     * 6 * 60 * 60 = 21600 seconds.
     */
    public static final long SYNC_ADAPTER_INTERVAL = 6 * 60 * 60;

    /**
     * Creates the adapter and gets the AccountManager for the given context.
     */
    public CSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Only the active account is synced. If no account is active, equals(null) is false and
        // every sync returns here.
        if (!account.name.equals(SettingsManager.getActiveAccount()))
            return;
    }
}
