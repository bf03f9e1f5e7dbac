/*
 * Looks up accounts of the app's account type through the system AccountManager and acts on the
 * one whose name matches. It can invalidate that account's tokens, remove it, or return it. Each
 * method scans the full account list by name, and invalidateToken matches against the active
 * account name kept by SettingsManager.
 */
package com.talmetia.oldmike.acm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.LoginActivity;
import com.talmetia.oldmike.utils.SettingsManager;

public class AMUtility {

    /**
     * Invalidates the auth token and refresh token of the active account.
     * If clearPassword is true, the stored password will be wiped.
     */
    public static void invalidateToken(boolean clearPassword) {
        final AccountManager mAccountManager = AccountManager.get(App.get());
        final Account[] accounts = mAccountManager.getAccountsByType(LoginActivity.ACCOUNT_TYPE);

        Account found = null;

        // The loop does not stop at a match, so if several accounts share the name the last one
        // wins. With no match, found stays null and the method does nothing.
        for (Account candidate : accounts) {
            if (candidate.name.equals(SettingsManager.getActiveAccount())) {
                found = candidate;
            }
        }

        if (found != null) {
            String token = mAccountManager.peekAuthToken(found, LoginActivity.AUTH_TOKEN_TYPE);
            // The cached token is invalidated and the stored refresh token cleared, so the next
            // token request can reuse neither.
            mAccountManager.invalidateAuthToken(LoginActivity.ACCOUNT_TYPE, token);
            mAccountManager.setUserData(found, LoginActivity.ARG_REFRESH_TOKEN_KEY, null);

            if (clearPassword) {
                mAccountManager.setPassword(found, null);
            }
        }
    }

    public static void removeAccount(String accountName, AccountManagerCallback<Boolean> callback) {
        // A null name returns at once and the callback is never called.
        if (accountName == null) return;

        final AccountManager mAccountManager = AccountManager.get(App.get());
        final Account[] accounts = mAccountManager.getAccountsByType(LoginActivity.ACCOUNT_TYPE);

        Account found = null;

        for (Account candidate : accounts) {
            if (candidate.name.equals(accountName)) {
                found = candidate;
            }

        }
        if (found != null) {
            // Removal is asynchronous and its result goes to the callback; the null handler means
            // the callback runs on the main thread.
            mAccountManager.removeAccount(found, callback, null);
        }
    }

    public static Account getAccount(String accountName) {
        if (accountName == null) return null;

        final AccountManager mAccountManager = AccountManager.get(App.get());
        final Account[] accounts = mAccountManager.getAccountsByType(LoginActivity.ACCOUNT_TYPE);

        Account found = null;

        for (Account candidate : accounts) {
            if (candidate.name.equals(accountName)) {
                found = candidate;
            }

        }

        return found;
    }
}
