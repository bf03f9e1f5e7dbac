/*
 * Runs the login screen, which signs a user in by email and password, by a Facebook access token,
 * or as a guest, and then records the result with the Android AccountManager. Each path sends a
 * server call through MyRetrofitCallWrapper. On success, the returned User goes into the ObjectBox
 * user box and becomes the active account in SettingsManager. Its details are packed into a result
 * Intent holding account type, auth token, name and user id. finishLogin reads that Intent back,
 * adds or updates the Android Account, saves credentials to KeyStore, and finishes with RESULT_OK.
 * Facebook results arrive through onActivityResult, which must pass them to the CallbackManager
 * created in onCreate before the registered FacebookCallback can fire.
 */
package com.talmetia.oldmike;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talmetia.oldmike.aes.KeyStore;
import com.talmetia.oldmike.dialog_fragment.RegistrationCompleteFragmentDialog;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.calnedor.jutils.JUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles clicks on the screen's buttons and links, and item clicks on the email dropdown.
 * mAccountManager comes from AbsActivity and is used both to list existing accounts and to store
 * the new one.
 */
public class LoginActivity extends AbsActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Read from a string resource when the class loads, so App.get() must already return the
     * application at that point. AUTH_TOKEN_TYPE appends ".LOGIN", so an account type of "x" gives
     * "x.LOGIN".
     */
    public static final String ACCOUNT_TYPE = App.get().getString(R.string.account_type);
    public static final String AUTH_TOKEN_TYPE = ACCOUNT_TYPE + ".LOGIN";

    /**
     * Keys for Intent extras and account user data. finishLogin stores the refresh token and the
     * user id under the first two.
     */
    public static final String ARG_REFRESH_TOKEN_KEY = "refresh_token";
    public static final String ARG_USER_ID_KEY = "user_id";
    /**
     * May be set on the Intent that started this activity or on the result Intent built after
     * login. finishLogin creates the Android account when either one is true.
     */
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "is_adding_new_account";
    public static final String ARG_ACCOUNT_TYPE = "account_type";
    public static final String ARG_AUTH_TYPE = "auth_type";

    /**
     * Request code that onActivityResult matches to recognise a finished registration.
     */
    private static final int START_REGISTER_ACTIVITY = 1001;
    private EditText etEmail;
    private EditText etPassword;
    private Button btnFbLogin;
    private CallbackManager callbackManager;

    /**
     * Accounts of ACCOUNT_TYPE read once in onCreate, used only to fill the email dropdown. Each
     * login response queries the account manager again rather than using this array.
     */
    private Account[] accounts;
    private TextView tvUseAppAsGuest;
    private ArrayAdapter<String> dropdownAdapter;


    public LoginActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A signed-in non-guest user skips the screen with RESULT_OK. A guest user still gets the
        // login form.
        if (User.isLoggedIn() && !User.get().isGuest()) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // The Facebook SDK is initialised before LoginManager is used further down in this method.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnFbLogin = findViewById(R.id.btnFbLogin);
        tvUseAppAsGuest = findViewById(R.id.tvUseAppAsGuset);

        btnFbLogin.setBackgroundResource(R.drawable.btn_background_fb);

        // Logs a Base64 SHA digest of the app signature under the tag "KeyHash:". Nothing else
        // reads the value.
        generateHashKey();

        // The guest-login link is shown or hidden according to SettingsManager.
        if (SettingsManager.isGuestAllowed()) {
            tvUseAppAsGuest.setVisibility(View.VISIBLE);
        } else {
            tvUseAppAsGuest.setVisibility(View.GONE);
        }

        // Must exist before registerCallback below and before any onActivityResult, which forwards
        // Facebook results to it.
        callbackManager = CallbackManager.Factory.create();

        accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

        // Collects account names for the dropdown. With no stored accounts the array is empty and
        // no suggestions appear.
        String[] accountStrings = new String[accounts.length];

        for (int i = 0; i < accounts.length; i++) {
            accountStrings[i] = accounts[i].name;
        }

        // The casts below require the layout's etEmail view to be an AutoCompleteTextView,
        // otherwise a ClassCastException is thrown here.
        dropdownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accountStrings);
        dropdownAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        ((AutoCompleteTextView) etEmail).setAdapter(dropdownAdapter);
        ((AutoCompleteTextView) etEmail).setOnItemClickListener(this);

        hideFooter();

        // Starts the Facebook flow: a successful Facebook login is exchanged for a server User,
        // while cancel and error only log.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    //fb login
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token sent to the server is taken from AccessToken's current token.
                        // The token inside loginResult is only logged.
                        String accessToken = AccessToken.getCurrentAccessToken().getToken();
                        Log.i("fbLogin", loginResult.getAccessToken().toString());
                        // Builds the server call from the Facebook token, the platform string
                        // "android" and the app version code, with this activity passed to the
                        // wrapper.
                        MyRetrofitCallWrapper<ApiResponse<User>> retrofitCallWrapper =
                                new MyRetrofitCallWrapper<ApiResponse<User>>(App.get().getService().loginFb(
                                        accessToken, "android", App.get().getVersionCode()),
                                        LoginActivity.this,
                                        true
                                );

                        // Only success messages are suppressed, so a good login goes straight to
                        // finishing without a message.
                        retrofitCallWrapper.setResponseMessagePolicy(
                                new RetrofitCallWrapper.ResponseMessagePolicy()
                                        .dontShowSuccessMessages());

                        retrofitCallWrapper.enqueue(
                                new RetrofitCallWrapper.CallbackAdapter<ApiResponse<User>>() {

                                    @Override
                                    public void onResponse(@NonNull Call<ApiResponse<User>> call,
                                                           @NonNull Response<ApiResponse<User>> response) {
                                        // Expects a body with data. The same store-and-finish
                                        // sequence appears in the email and guest paths below.
                                        User user = response.body().getData();

                                        BoxStore boxStore = App.get().getBoxStore();
                                        Box<User> userBox = boxStore.boxFor(User.class);
                                        // Marks the user as the active account id and saves them
                                        // locally before the Android account is touched in
                                        // finishLogin.
                                        SettingsManager.setActiveAccountId(user.getId());

                                        userBox.put(user);

                                        // No KEY_USERDATA extra is added, so finishLogin reads a
                                        // null refresh token from this Intent.
                                        Intent result = new Intent();
                                        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
                                        result.putExtra(AccountManager.KEY_AUTHTOKEN, user.getPersist_code());
                                        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getEmail());
                                        result.putExtra(ARG_USER_ID_KEY, user.getId());

                                        // Checks whether the account manager already has an
                                        // account named with this email. For example, with
                                        // accounts a@x and b@x, user c@x gets
                                        // ARG_IS_ADDING_NEW_ACCOUNT set, and finishLogin then
                                        // calls addAccountExplicitly.
                                        boolean alreadyStored = false;

                                        Account[] userAccounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

                                        for (Account account : userAccounts) {
                                            if (account.name.equals(user.getEmail())) {
                                                alreadyStored = true;
                                                break;
                                            }
                                        }

                                        if (!alreadyStored) {
                                            result.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true);
                                        }

                                        finishLogin(result);
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<ApiResponse<User>> call,
                                                          @NonNull Throwable t) {
                                        // Keeps the wrapper's default failure handling and also
                                        // prints the stack trace. The screen stays open.
                                        super.onFailure(call, t);
                                        t.printStackTrace();
                                    }
                                }
                        );
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the Facebook dialog only logs, leaving the form as it was.
                        Log.i("fbLogin", "cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Facebook errors are only logged here, with no message shown by this
                        // code.
                        Log.i("fbLogin", error.toString());
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by the clicked view's id. Each case that starts a login leaves the result to
        // an asynchronous callback.
        switch (v.getId()) {
            case R.id.tvRegister: {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, START_REGISTER_ACTIVITY);
                break;
            }
            case R.id.btnLogin: {
                // Checks run in order, and the first failure sets an error, moves focus and stops
                // the login. For example, the email "abc" with the password "12345" reports only
                // the invalid email; the password is not checked.
                if (etEmail.getText().length() == 0) {
                    etEmail.setError(getString(R.string.error_empty_email));
                    etEmail.requestFocus();
                    break;
                }

                if (!JUtils.isEmailValid(etEmail.getText())) {
                    etEmail.setError(getString(R.string.error_invalid_email));
                    etEmail.requestFocus();

                    break;
                }

                if (etPassword.getText().length() == 0) {
                    etPassword.setError(getString(R.string.error_no_password));
                    etPassword.requestFocus();

                    break;
                }

                // Passwords under six characters are refused before any request: "12345" fails,
                // "123456" passes.
                if (etPassword.getText().length() < 6) {
                    etPassword.setError(getString(R.string.error_short_password));
                    etPassword.requestFocus();

                    break;
                }


                // Sends the trimmed-free raw email and password text together with the platform
                // string and version code.
                MyRetrofitCallWrapper<ApiResponse<User>> retrofitCallWrapper =
                        new MyRetrofitCallWrapper<ApiResponse<User>>(App.get().getService().login(
                                etEmail.getText().toString(), etPassword.getText().toString(),
                                "android", App.get().getVersionCode()),
                                this,
                                true
                        );

                retrofitCallWrapper.setResponseMessagePolicy(
                        new RetrofitCallWrapper.ResponseMessagePolicy()
                                .dontShowSuccessMessages());

                retrofitCallWrapper.enqueue(
                        new RetrofitCallWrapper.CallbackAdapter<ApiResponse<User>>() {

                            @Override
                            public void onResponse(@NonNull Call<ApiResponse<User>> call,
                                                   @NonNull Response<ApiResponse<User>> response) {
                                User user = response.body().getData();

                                BoxStore boxStore = App.get().getBoxStore();
                                Box<User> userBox = boxStore.boxFor(User.class);

                                SettingsManager.setActiveAccountId(user.getId());
                                userBox.put(user);

                                Intent it = new Intent();
                                it.putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
                                it.putExtra(AccountManager.KEY_AUTHTOKEN, user.getPersist_code());
                                it.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getEmail());
                                it.putExtra(ARG_USER_ID_KEY, user.getId());

                                boolean alreadyStored = false;

                                Account[] userAccounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

                                for (Account account : userAccounts) {
                                    if (account.name.equals(user.getEmail())) {
                                        alreadyStored = true;
                                        break;
                                    }
                                }

                                if (!alreadyStored) {
                                    it.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true);
                                }

                                finishLogin(it);
                            }

                            @Override
                            public void onFailure(@NonNull Call<ApiResponse<User>> call, @NonNull Throwable t) {
                                super.onFailure(call, t);
                                // A failed email login clears the password field but keeps the
                                // email.
                                etPassword.setText(null);
                            }
                        }
                );

                // The keyboard is hidden right after the request is queued, before any response
                // arrives.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

                break;
            }

            case R.id.btnFbLogin:

                // Logs out of any earlier Facebook session first so the login flow starts fresh.
                // The outcome comes back through onActivityResult and the callback registered in
                // onCreate.
                LoginManager.getInstance().logOut();

                LoginManager.getInstance()
                        .logInWithReadPermissions(this,
                                Arrays.asList("public_profile", "email"));

                break;
            // Opens password recovery without waiting for a result, so this screen is unaffected.
            case R.id.tvForgotPassword: {
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tvUseAppAsGuset:
                // Guest login needs no form input, only the platform string and the version code.
                MyRetrofitCallWrapper<ApiResponse<User>> retrofitCallWrapper =
                        new MyRetrofitCallWrapper<ApiResponse<User>>(App.get().getService()
                                .loginAsGuest("android", App.get().getVersionCode()),
                                this,
                                true
                        );


                retrofitCallWrapper.setResponseMessagePolicy(
                        new RetrofitCallWrapper.ResponseMessagePolicy()
                                .dontShowSuccessMessages());

                // No onFailure override here, so a failed guest login gets only the adapter's
                // default handling.
                retrofitCallWrapper.enqueue(
                        new RetrofitCallWrapper.CallbackAdapter<ApiResponse<User>>() {

                            @Override
                            public void onResponse(@NonNull Call<ApiResponse<User>> call,
                                                   @NonNull Response<ApiResponse<User>> response) {
                                User user = response.body().getData();
                                // Marks the user as a guest before storing. onCreate reads this
                                // flag to decide whether to skip the login screen.
                                user.setGuest(true);

                                BoxStore boxStore = App.get().getBoxStore();
                                Box<User> userBox = boxStore.boxFor(User.class);

                                SettingsManager.setActiveAccountId(user.getId());
                                userBox.put(user);

                                Intent it = new Intent();
                                it.putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
                                it.putExtra(AccountManager.KEY_AUTHTOKEN, user.getPersist_code());
                                it.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getEmail());
                                it.putExtra(ARG_USER_ID_KEY, user.getId());

                                boolean alreadyStored = false;

                                Account[] userAccounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

                                for (Account account : userAccounts) {
                                    if (account.name.equals(user.getEmail())) {
                                        alreadyStored = true;
                                        break;
                                    }
                                }

                                if (!alreadyStored) {
                                    it.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true);
                                }

                                finishLogin(it);
                            }
                        }
                );

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook CallbackManager first, whatever the request code, so
        // the Facebook login callback can run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from RegisterActivity shows the completion dialog.
        if (requestCode == START_REGISTER_ACTIVITY && resultCode == RESULT_OK) {
            // registration has finished, show completion dialog
            showCompleteRegistrationDialog();
        }
    }

    /**
     * Turns a result Intent into an Android account entry, saves credentials, sets the active
     * account, and ends the activity with RESULT_OK and the same Intent.
     */
    private void finishLogin(Intent intent) {
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

        String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        String refreshToken = intent.getStringExtra(AccountManager.KEY_USERDATA);
        // A missing id gives -1, which is then stored as the string "-1".
        long userId = intent.getLongExtra(ARG_USER_ID_KEY, -1);


        // Creates the account if either the launching Intent or the login result asks for it.
        // Otherwise it only updates the token and user data of the existing account.
        if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false) ||
                intent.getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            // The account is added with a null password and no initial user data. The token and
            // user data are set just after.
            mAccountManager.addAccountExplicitly(account, null, null);
            mAccountManager.setAuthToken(account, AUTH_TOKEN_TYPE, authToken);
            mAccountManager.setUserData(account, ARG_REFRESH_TOKEN_KEY, refreshToken);
            // The long is stored as text, so user id 42 becomes "42".
            mAccountManager.setUserData(account, ARG_USER_ID_KEY, userId + "");
        } else {
            mAccountManager.setAuthToken(account, AUTH_TOKEN_TYPE, authToken);
            mAccountManager.setUserData(account, ARG_REFRESH_TOKEN_KEY, refreshToken);
            mAccountManager.setUserData(account, ARG_USER_ID_KEY, userId + "");
        }

        // Saves whatever text is in the password field under the account name. For Facebook and
        // guest logins this is the field's current content, which may be empty.
        KeyStore.getInstance().saveCredentials(accountName, etPassword.getText().toString());

        // Sets the active account by name, alongside the active account id set in the response
        // callback.
        SettingsManager.setActiveAccount(accountName);

        // The same extras become the authenticator result in the base class, then the RESULT_OK
        // result, before the activity finishes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();

        // SplashActivity.clearStart is called only when this screen was opened with ACTION_MAIN.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            SplashActivity.clearStart(this);
        }
    }

    /**
     * Removes any dialog already showing under "reg_complete_dialog" before showing a new one, so
     * at most one copy is shown. The transaction is added to the back stack.
     */
    private void showCompleteRegistrationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("reg_complete_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = RegistrationCompleteFragmentDialog.newInstance();
        newFragment.show(ft, "reg_complete_dialog");
    }

    /**
     * Digests each signing certificate of a fixed package name with "SHA" (SHA-1) and logs the
     * result Base64-encoded. If the package or algorithm is missing, the exception is ignored and
     * nothing is logged.
     */
    private void generateHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.talmetia.oldmike.soderportvarnamo", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Picking a suggested account does nothing extra; the AutoCompleteTextView fills the email
     * field itself and the password is still typed by hand.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

    }
}
