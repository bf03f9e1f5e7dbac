/*
 * Adapts a Retrofit call that returns an ApiResponse wrapper to the DataProvider interface. load()
 * runs a clone of the call synchronously on the caller's thread, stores the response body and
 * returns true only when the body holds data. A response that arrives without data triggers a
 * toast on the main thread. getResult() hands back the stored data, or null.
 */
package com.talmetia.oldmike.data_loader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.utils.SettingsManager;

import java.io.IOException;

import org.calnedor.dataloader.DataProvider;
import org.calnedor.jutils.Alert;
import org.calnedor.jutils.NetworkUtils;
import org.calnedor.jutils.StringUtils;

import retrofit2.Call;

@SuppressWarnings("unchecked")
public class NetworkDataProvider<T> implements DataProvider<T> {

    private ApiResponse<T> apiResponse;
    private boolean forceLoading = false;
    private Call<ApiResponse<T>> call;
    private Handler handler;
    private String responseMessage;

    public NetworkDataProvider(Call<ApiResponse<T>> call){
        this(call, false);
    }

    public NetworkDataProvider(Call<ApiResponse<T>> call, boolean forceLoading) {
        if (call == null) {
            throw new IllegalArgumentException("RequestBuilder cannot be null");
        }
        this.forceLoading = forceLoading;
        this.call = call;
        // Bound to the main looper, so toasts posted from a background load() run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean load() {
        // Returns early without clearing apiResponse, so getResult still returns the previous
        // load's data when offline.
        if (!NetworkUtils.isNetworkAvailable(App.get()))
            return false;

        if (SettingsManager.DEBUG())
            Log.d("NDP:load", "NetworkDataProvider::load()");

        responseMessage = null;
        try {
            // A Retrofit Call can run only once, so a clone is executed each time, which lets
            // load() be repeated. body() is null for non-2xx responses, which makes load() return
            // false.
            apiResponse = call.clone().execute().body();
        } catch (IOException e) {
            if (SettingsManager.DEBUG())
                e.printStackTrace();
            apiResponse = null;
            responseMessage = e.getMessage();
        }

        showResponseMessage();

        return apiResponse != null && apiResponse.getData() != null;
    }

    private void showResponseMessage() {
        // Only a parsed response without data leads to a toast. After an IOException apiResponse
        // is null, so nothing is shown.
        if (apiResponse!=null && apiResponse.getData() == null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A stored exception message takes precedence over the server's status text.
                    if (!StringUtils.isEmpty(responseMessage)){
                        Alert.showToast(App.get(), responseMessage);
                    }else if (!StringUtils.isEmpty(apiResponse.getStatus_text())){
                        Alert.showToast(App.get(), apiResponse.getStatus_text());
                    }
                }
            });
        }
    }

    @Override
    public T getResult() {
        return apiResponse == null? null : apiResponse.getData();
    }

    @Override
    public Object getMetadata() {
        return null;
    }

    @Override
    public boolean forceLoading() {
        return forceLoading;
    }
}
