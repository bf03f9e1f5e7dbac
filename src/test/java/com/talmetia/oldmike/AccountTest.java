/*
 * Robolectric tests run against the test server that ServerTest sets up. Logging out from the
 * drawer and a token the server rejects must each clear the stored login and send the app to
 * SplashActivity. The authenticator and sync services are driven through their binders as the
 * platform would drive them, and Utility.isWithinRange is checked at a fixed time of day.
 */
package com.talmetia.oldmike;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.acm.CAuthenticatorService;
import com.talmetia.oldmike.acm.CSyncService;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.utils.SettingsManager;
import com.talmetia.oldmike.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out, the 401 reset, the system account; and the blockers' time range. */
public class AccountTest extends ServerTest {

    /** The drawer's log out ends the session and goes back to the start, then to login. */
    @Test
    public void logOutFromDrawer() {
        // MainActivity needs a logged-in session to load its menu.
        logIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        // The menu's own loads end first: a request sent after log out would reset the session.
        RecyclerView first = MenuTest.articles(main, 0), second = MenuTest.articles(main, 1);
        waitFor(() -> first.getAdapter().getItemCount() > 0 && second.getAdapter().getItemCount() > 0);
        clickDrawerItem(main, R.string.log_out);
        // The drawer's log out starts the splash screen, which is checked here.
        Intent start = nextStarted(main);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(User.isLoggedIn());
        assertEquals(0, SettingsManager.getActiveAccountId());
        assertNull(SettingsManager.getActiveAccount());
        // Log out also deletes the on-disk cache file.
        assertFalse(new File(main.getFilesDir(), "cache.dat").exists());
        // The system account is removed asynchronously, so its absence is polled rather than
        // asserted at once.
        waitFor(() -> AccountManager.get(main).getAccountsByType(LoginActivity.ACCOUNT_TYPE).length == 0);
        // The splash is started with the intent it was given; with no session it goes on to login.
        assertEquals(LoginActivity.class.getName(),
                nextStarted(launch(SplashActivity.class, start)).getComponent().getClassName());
    }

    /** A request with a token the server no longer knows resets the session and restarts the app. */
    @Test
    public void unknownTokenResetsSession() throws Exception {
        logIn();
        // Changing the server's copy makes the token the app saved unknown, so MainActivity's
        // first request gets a 401.
        server.shop.users.get(1L).token = "expired";
        MainActivity main = launch(MainActivity.class, new Intent());
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(User.isLoggedIn());
        assertEquals(0, SettingsManager.getActiveAccountId());
        // The request is repeated once and its 401 handed back to the caller.
        assertEquals(401, App.get().getService().getDashboardInfo().execute().code());
    }

    /** Add account opens login, which answers the caller; getAuthToken uses the cached token, then the stored password. */
    @Test
    public void systemAccount() throws Exception {
        // Granted so the AccountManager calls made by the authenticator and by this test are
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // Binding with the authenticator action returns the same binder the system would get.
        IBinder binder = Robolectric.setupService(CAuthenticatorService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(binder);
        // A one-slot array lets the anonymous response hand its bundle to the test; onError stores
        // an empty bundle, so a wait ends and the assertions fail instead of hanging.
        Bundle[] result = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
                result[0] = Bundle.EMPTY;
            }
        };
        authenticator.addAccount(response, LoginActivity.ACCOUNT_TYPE, LoginActivity.AUTH_TOKEN_TYPE, null, new Bundle());
        // addAccount answers with an intent for the login screen, not an account; the slot is
        // cleared so the wait below sees only login's answer.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        result[0] = null;
        LoginActivity login = launch(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.etEmail)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Login answers the authenticator response only after the server replies.
        waitFor(() -> result[0] != null);
        // The token the server issued for this login.
        String token = server.shop.users.get(1L).token;
        assertEquals("user@example.com", result[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(token, result[0].getString(AccountManager.KEY_AUTHTOKEN));

        Account account = new Account("user@example.com", LoginActivity.ACCOUNT_TYPE);
        // The server now holds a different token, so getting the old one back proves the cached
        // token is used without a new login.
        server.shop.users.get(1L).token = "renewed";
        authenticator.getAuthToken(response, account, LoginActivity.AUTH_TOKEN_TYPE, new Bundle());
        assertEquals(token, result[0].getString(AccountManager.KEY_AUTHTOKEN));
        // Once the cached token is invalidated, getAuthToken logs in again with the stored
        // password and gets the server's new token.
        AccountManager.get(login).invalidateAuthToken(LoginActivity.ACCOUNT_TYPE, token);
        authenticator.getAuthToken(response, account, LoginActivity.AUTH_TOKEN_TYPE, new Bundle());
        assertEquals("renewed", result[0].getString(AccountManager.KEY_AUTHTOKEN));

        // The sync service's binder must expose the platform sync adapter interface.
        IBinder sync = Robolectric.setupService(CSyncService.class).onBind(new Intent("android.content.SyncAdapter"));
        assertEquals("android.content.ISyncAdapter", sync.getInterfaceDescriptor());
    }

    /** The checkout blockers' time range: inclusive bounds on the tested day; a reversed or bad range never matches. */
    @Test
    public void withinRange() {
        Calendar day = Calendar.getInstance();
        // 12:30:00.000 on a fixed day; the bounds below are HH:mm:ss times on that day.
        day.set(2024, Calendar.MAY, 10, 12, 30, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertTrue(Utility.isWithinRange(day.getTime(), "09:00:00", "17:00:00"));
        // Equal bounds at exactly the tested time still match, so both ends are inclusive.
        assertTrue(Utility.isWithinRange(day.getTime(), "12:30:00", "12:30:00"));
        // One second after the tested time no longer matches.
        assertFalse(Utility.isWithinRange(day.getTime(), "12:30:01", "17:00:00"));
        // A reversed range does not wrap past midnight.
        assertFalse(Utility.isWithinRange(day.getTime(), "17:00:00", "09:00:00"));
        assertFalse(Utility.isWithinRange(day.getTime(), "noon", "17:00:00"));
    }
}
