/*
 * Implements the account authenticator that the system AccountManager calls, through
 * CAuthenticatorService's binder, to add accounts and hand out tokens. getAuthToken first uses a
 * cached token, then tries refreshToken with the stored refresh token, then requestAccessToken
 * with the password from KeyStore, and returns an intent to LoginActivity only when all of these
 * yield nothing. The static getAccessToken is the client side: it picks an account, asks
 * AccountManager for a token, which may route into getAuthToken, and waits for the result. Both
 * network helpers make synchronous Retrofit calls and return null on an I/O failure or an empty
 * body.
 */
package com.talmetia.oldmike.acm;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.talmetia.oldmike.App;
import com.talmetia.oldmike.LoginActivity;
import com.talmetia.oldmike.aes.KeyStore;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.LoginResponse;
import com.talmetia.oldmike.utils.SettingsManager;

import java.io.IOException;

import org.calnedor.jutils.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Used by AccountManager when a requested authentication does not already exist in the
 * AccountManager, Authenticator is required to perform the authentication itself. The
 * AccountAuthenticatorResponse is in the result Bundle and then returned to the AccountManager.
 */
public class CAccountAuthenticator extends AbstractAccountAuthenticator {
    public static final String RESPONSE_OPERATION_CANCELED = "operation_canceled";
    public static final String GRANT_TYPE_PASSWORD = "password";
    /**
     * Sent with every refresh request, together with the account name and the refresh token.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Serves both as the grant type sent to the server and as the account user-data key read for
     * the stored refresh token.
     */
    private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private Context mContext;

    CAccountAuthenticator(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Rather than creating the account here, it returns an intent for AccountManager to launch
        // LoginActivity. The embedded response lets the login screen report the new account back.
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("account_type", accountType);
        intent.putExtra("auth_type", authTokenType);
        intent.putExtra("is_adding_new_account", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authType, Bundle options) throws NetworkErrorException {
        final AccountManager am = AccountManager.get(mContext);

        // peekAuthToken only reads the AccountManager cache and makes no network call. A non-empty
        // value skips both fallbacks below.
        String authToken = am.peekAuthToken(account, authType);
        String refreshToken = am.getUserData(account, GRANT_TYPE_REFRESH_TOKEN);

        // Try another way to retrieve a token.
        if (TextUtils.isEmpty(authToken)) {
            if (!TextUtils.isEmpty(refreshToken)) {
                LoginResponse loginResponse = refreshToken(account, refreshToken);

                if (loginResponse == null) {
                    // A failed refresh clears both values, so the password login below is
                    // attempted and, if that also fails, no stale refresh token is returned.
                    refreshToken = authToken = null;
                } else {
                    authToken = loginResponse.getAccessToken();
                    refreshToken = loginResponse.getRefreshToken();
                }
            }

            // If the access token could not be refreshed
            if (TextUtils.isEmpty(authToken)) {
                // All refresh tokens failed. Request the new access token.
                final User user = requestAccessToken(account);

                if (user == null) {
                    authToken = refreshToken = null;
                } else {
                    // The user's persist code serves as the token, while refreshToken keeps
                    // whatever value it had before this step.
                    authToken = user.getPersist_code();
                }
            }
        }

        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            // The refresh token is passed back under KEY_USERDATA alongside the access token.
            result.putString(AccountManager.KEY_USERDATA, refreshToken);
            return result;
        }

        // No token came from any route, so the returned intent asks AccountManager to show
        // LoginActivity for this account type.
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("account_type", account.type);
        intent.putExtra("auth_type", authType);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return "getAuthTokenLabel";
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle loginOptions) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        return null;
    }

    private LoginResponse refreshToken(Account account, String refreshToken) {
        // The refresh call is made only when StringUtils reports the stored password as not valid;
        // otherwise the method returns null without any network call.
        if (!StringUtils.isStringValid(KeyStore.getInstance().getCredentials().getPassword())) {
            Call<ApiResponse<LoginResponse>> call = App.get().getService()
                    .refreshToken(account.name,
                            refreshToken,
                            CLIENT_ID,
                            CLIENT_SECRET,
                            GRANT_TYPE_REFRESH_TOKEN);

            try {
                // execute() is synchronous and blocks the calling thread until the server answers.
                Response<ApiResponse<LoginResponse>> restResponse = call.execute();
                if (restResponse.body() == null || restResponse.body().getData() == null) {
                    return null;
                }

                return restResponse.body().getData();
            } catch (IOException e) {
                if (SettingsManager.DEBUG()) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private User requestAccessToken(Account account) {
        String password = KeyStore.getInstance().getCredentials().getPassword();
        if (StringUtils.isStringValid(password)) {
            Call<ApiResponse<User>> call = App.get().getService()
                    .login(account.name, password, "android", App.get().getVersionCode());

            try {
                Response<ApiResponse<User>> response = call.execute();
                if (response.body() == null || response.body().getData() == null) {
                    return null;
                }

                return response.body().getData();
            } catch (IOException e) {
                if (SettingsManager.DEBUG()) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @NonNull
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                           Account account) {
        final Bundle bundle = new Bundle();
        // Always permits removal, whatever the account.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return bundle;
    }

    /**
     * Retrieves the access token from the stored account. If there are no stored accounts, it will
     * shows the login page.
     * Blocks until the AccountManager returns a result.
     *
     * @param activity Context is required in order to show the Login Activity (AccountManager
     *                 want the activity which creates the login process).
     */
    public static String getAccessToken(Activity activity) {
        final AccountManager mAccountManager = AccountManager.get(App.get());
        final Account[] accounts = mAccountManager.getAccountsByType(LoginActivity.ACCOUNT_TYPE);

        Account found = null;

        // Unlike the loops in AMUtility, this one stops at the first account whose name matches
        // the active account.
        for (Account candidate : accounts) {
            if (candidate.name.equals(SettingsManager.getActiveAccount())) {
                found = candidate;
                break;
            }
        }

        AccountManagerFuture<Bundle> amFuture;

        // Picks how to ask for the token. With no accounts, or with several and none active, the
        // request goes through getAuthTokenByFeatures, which lets AccountManager add or choose an
        // account. An active match, or a single account, is asked for directly. For example, two
        // accounts with no active name fall to the last branch.
        if (accounts.length == 0) {
            amFuture = mAccountManager.getAuthTokenByFeatures(LoginActivity.ACCOUNT_TYPE, LoginActivity.AUTH_TOKEN_TYPE, null, activity, null, null, null, null);
        } else if (found != null) {
            amFuture = mAccountManager.getAuthToken(found, LoginActivity.AUTH_TOKEN_TYPE, null, activity, null, null);
        } else if (accounts.length == 1) {
            amFuture = mAccountManager.getAuthToken(accounts[0], LoginActivity.AUTH_TOKEN_TYPE, null, activity, null, null);
        } else {
            amFuture = mAccountManager.getAuthTokenByFeatures(LoginActivity.ACCOUNT_TYPE, LoginActivity.AUTH_TOKEN_TYPE, null, activity, null, null, null, null);
        }


        Bundle r;

        try {
            // getResult waits until AccountManager finishes, including any login screen, so this
            // method must not be called from the main thread.
            r = amFuture.getResult();

            // Whichever account produced the token becomes the active account for later calls.
            SettingsManager.setActiveAccount(r.getString(AccountManager.KEY_ACCOUNT_NAME));
            return r.getString(AccountManager.KEY_AUTHTOKEN);

        } catch (OperationCanceledException | IOException e) {
            // On cancellation, I/O error or authenticator failure, the exception is logged to
            // Crashlytics and the method returns null.
            mAccountManager.invalidateAuthToken(LoginActivity.ACCOUNT_TYPE, null);
            if (SettingsManager.DEBUG()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        } catch (AuthenticatorException e) {
            mAccountManager.invalidateAuthToken(LoginActivity.ACCOUNT_TYPE, null);
            if (SettingsManager.DEBUG()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return null;
    }
}
