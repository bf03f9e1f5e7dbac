package com.talmetia.oldmike.acm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service for the AccountManager to bind to in order to access the AccountAuthenticator
 * interface used to manage accounts for AccountAuthenticators. Service for the AccountManager to
 * bind to in order for the AccountManager to use the implementation of the authenticator for a
 * account type.
 */
public class CAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new authenticator. It keeps only the context, so no state is shared
        // between binds.
        return new CAccountAuthenticator(this).getIBinder();
    }
}
