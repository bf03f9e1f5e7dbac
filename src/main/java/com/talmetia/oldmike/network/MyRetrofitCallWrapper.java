/*
 * Adapts the generic call wrapper to the ApiResponse envelope. A body counts as successful only
 * when its status_code is 0, and its status_text becomes the text shown to the user.
 */
package com.talmetia.oldmike.network;

import android.app.Activity;

import retrofit2.Call;

public class MyRetrofitCallWrapper<T extends ApiResponse> extends RetrofitCallWrapper<T> {


    public MyRetrofitCallWrapper(Call<T> call, Activity activity, boolean showProgressDialog) {
        super(call, activity, showProgressDialog, ApiResponse.class);
    }

    public MyRetrofitCallWrapper(Call<T> call) {
        super(call, ApiResponse.class);
    }

    @Override
    protected boolean isSuccessful(T response) {
        return response.getStatus_code() == 0;
    }


    @Override
    protected String getResponseMessageFromData(T response) {
        return response.getStatus_text();
    }

    @Override
    public RetrofitCallWrapper<T> clone() {
        return new MyRetrofitCallWrapper<>(call.clone(), activity, showProgressDialog);
    }
}
