/*
 * Sends a password reset request for an address the user types or picks. onCreate offers the names
 * of device accounts of LoginActivity's account type as autocomplete suggestions. onClick checks
 * that the field is not empty, sends resetPassword through MyRetrofitCallWrapper and closes the
 * screen when the response is successful.
 */
package com.talmetia.oldmike;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordActivity extends AuthenticatorActivity implements AdapterView.OnItemClickListener {
    /**
     * Accounts of the login account type on this device; their names become the dropdown entries.
     */
    private Account[] accounts;
    private EditText etEmail;

    private ArrayAdapter<String> dropdownAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        etEmail = findViewById(R.id.etEmail);
        accounts = mAccountManager.getAccountsByType(LoginActivity.ACCOUNT_TYPE);
        // With no such accounts the array is empty and the field shows no suggestions.
        String[] emails = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            emails[i] = accounts[i].name;
        }
        dropdownAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, emails);
        dropdownAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        ((AutoCompleteTextView) etEmail).setAdapter(dropdownAdapter);
        ((AutoCompleteTextView) etEmail).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnResetPassword:
                // Only a completely empty field is rejected; whitespace-only text is sent as
                // typed.
                if (etEmail.getText().toString().isEmpty()) {
                    etEmail.setError(getString(R.string.error_empty_email));
                    etEmail.requestFocus();
                } else {
                    Call call = App.get().getService().resetPassword(etEmail.getText().toString());
                    new MyRetrofitCallWrapper<>(call, this, true).enqueue(new RetrofitCallWrapper.CallbackAdapter() {
                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) {
                            // Only a successful response closes the screen; otherwise the activity
                            // stays open for another try.
                            if (response.isSuccessful())
                                finish();
                        }
                    });
                }
        }
    }
}
