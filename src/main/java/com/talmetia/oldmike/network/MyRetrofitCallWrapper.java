package com.talmetia.oldmike.network;

import android.app.Activity;

import retrofit2.Call;

/**
 * Treats the ApiResponse envelope as the payload. The body's status code decides success, apart
 * from the HTTP status.
 */
public class MyRetrofitCallWrapper<T> extends RetrofitCallWrapper<ApiResponse<T>> {


    public MyRetrofitCallWrapper(Call<ApiResponse<T>> call, Activity activity, boolean showProgressDialog) {
        super(call, activity, showProgressDialog, ApiResponse.class);
    }

    public MyRetrofitCallWrapper(Call<ApiResponse<T>> call) {
        super(call, ApiResponse.class);
    }

    @Override
    protected boolean isSuccessful(ApiResponse<T> response) {
        // Only status_code 0 counts as success. Any other value reaches the caller through
        // onResponse with no success message.
        return response.getStatus_code() == 0;
    }


    @Override
    protected String getResponseMessageFromData(ApiResponse<T> response) {
        return response.getStatus_text();
    }

    @Override
    public RetrofitCallWrapper<ApiResponse<T>> clone() {
        // The copy keeps the activity and progress flag. Its message policy goes back to the
        // shared default.
        return new MyRetrofitCallWrapper<>(call.clone(), activity, showProgressDialog);
    }
}
