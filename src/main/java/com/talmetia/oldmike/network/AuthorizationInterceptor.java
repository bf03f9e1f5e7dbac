/*
 * Adds a lang header to every outgoing request, plus an Access-Token header taken from the current
 * user's persist code when one exists. When the server answers 401 on a path with no oauth or
 * token segment, it clears the user's guest flag and sets the active account id to 0. It then
 * restarts from the splash screen on the current activity, closes the first response, and sends
 * the same request once more, returning that second response.
 */
package com.talmetia.oldmike.network;

import androidx.annotation.NonNull;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.SplashActivity;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.utils.SettingsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthorizationInterceptor implements Interceptor {

    private static final String TAG = AuthorizationInterceptor.class.getName();
    private static final AtomicBoolean LOGIN_LOCK = new AtomicBoolean(false);
    private static final List<Request> waitingRequests = new ArrayList<>();
    private final static int BAD_APP_VERSION = 422;

    public AuthorizationInterceptor() {

    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request;
        // A null persist code means no token header at all. The language header is sent either
        // way: swe for Swedish device locales, en for every other one.
        if (User.get().getPersist_code() != null) {
            request = chain.request()
                    .newBuilder()
                    .addHeader("lang", (Locale.getDefault().getLanguage().equalsIgnoreCase("sv") ? "swe" : "en"))
                    .addHeader("Access-Token", User.get().getPersist_code())
                    .build();
        } else {
            request = chain.request()
                    .newBuilder()
                    .addHeader("lang", (Locale.getDefault().getLanguage().equalsIgnoreCase("sv") ? "swe" : "en"))
                    .build();
        }

        Response response = chain.proceed(request);
        if (response.code() == 401) {
            // Segments are matched whole, so members/token is exempt but a segment like tokens is
            // not.
            if (!request.url().pathSegments().contains("oauth") && !request.url().pathSegments().contains("token")) {
                User.get().setGuest(false);
                SettingsManager.setActiveAccountId(0);
                SplashActivity.clearStart(App.get().getCurrentActivity());
                response.close();
                return chain.proceed(request);
            }
        }

        return response;
    }

}
