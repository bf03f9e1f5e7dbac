/*
 * onCreate takes the authenticator response from the intent and tells it the request is still
 * being handled. finish then answers it exactly once, with the bundle stored by
 * setAccountAuthenticatorResult or with a cancel error.
 */
package com.talmetia.oldmike;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Reports the result set with setAccountAuthenticatorResult to the authenticator response the
 * activity was started with; finishing without a result reports a cancel.
 */
public class AuthenticatorActivity extends AppCompatActivity {
    /**
     * Obtained in onCreate so that subclasses can add or update accounts.
     */
    protected AccountManager mAccountManager;
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    private Bundle mResultBundle;

    public void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = AccountManager.get(this);
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second finish call does not answer the response again.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
