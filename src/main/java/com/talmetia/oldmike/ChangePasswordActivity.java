/*
 * Both fields are checked locally before a single changePassword call carries the user's id and
 * the old and new text. Only on an HTTP success are the stored credentials replaced with the
 * user's email and the new password, after which the screen closes. On any other reply the screen
 * stays open with its fields as typed.
 */
package com.talmetia.oldmike;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.talmetia.oldmike.aes.KeyStore;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Changes the user's password on the server, with the same length rules as login, and keeps the
 * stored credentials in step so the account authenticator logs in with the new one.
 */
public class ChangePasswordActivity extends AbsActivity {
    private EditText etOldPassword, etNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        hideLogo();
        hideFooter();
        showBack();
        tvHeaderTitle.setText(R.string.lbl_change_password);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        findViewById(R.id.btnChangePassword).setOnClickListener(v -> changePassword());
    }

    /**
     * On failure, sets the field's error and moves focus to it; for example, a five-character text
     * gets the short-password error and the method returns false.
     */
    private boolean isPasswordValid(EditText et) {
        if (et.getText().length() == 0) {
            et.setError(getString(R.string.error_no_password));
        } else if (et.getText().length() < 6) {
            et.setError(getString(R.string.error_short_password));
        } else {
            return true;
        }
        et.requestFocus();
        return false;
    }

    private void changePassword() {
        // The || stops at the first failing field, so the new password is checked only after the
        // old one passes and only one error shows.
        if (!isPasswordValid(etOldPassword) || !isPasswordValid(etNewPassword))
            return;
        // Read before the call, so the saved credentials hold the text that was actually sent.
        String newPassword = etNewPassword.getText().toString();
        MyRetrofitCallWrapper<ApiResponse<User>> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().changePassword(User.get().getId(), etOldPassword.getText().toString(), newPassword), this, true);
        wrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<User>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<User>> call, @NonNull Response<ApiResponse<User>> response) {
                // Only the HTTP status is checked here; the body is not read.
                if (response.isSuccessful()) {
                    KeyStore.getInstance().saveCredentials(User.get().getEmail(), newPassword);
                    finish();
                }
            }
        });
    }
}
