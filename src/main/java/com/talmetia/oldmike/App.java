package com.talmetia.oldmike;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.AuthorizationInterceptor;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitService;
import com.talmetia.oldmike.utils.SettingsManager;

import java.io.File;
import java.util.Locale;

import io.objectbox.BoxStore;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The application: server client, local store, and which activity is in front.
 */
public class App extends Application {
    private static App instance;

    private Retrofit retrofit;
    private RetrofitService service;
    private BoxStore boxStore;
    private Activity currentActivity;
    private int startedActivities;
    private boolean inBackground;
    private boolean foregroundMain;

    /**
     * Set here, not in onCreate, because static initialisers may call get() before that.
     */
    public App() {
        instance = this;
    }

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Sharing may be reached without passing LoginActivity, which initialises the SDK too.
        FacebookSdk.sdkInitialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Back from the background: MainActivity re-checks the ordering state once.
                if (startedActivities++ == 0 && inBackground) {
                    inBackground = false;
                    foregroundMain = true;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
                    inBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The server is the system property "app.base_url" when set, else the built-in address.
     */
    public synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthorizationInterceptor()).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("app.base_url", BuildConfig.SHEMA + BuildConfig.BASE_URL))
                    .client(client)
                    // Replies on the main thread, as Retrofit does by itself on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .build();
        }
        return retrofit;
    }

    public synchronized RetrofitService getService() {
        if (service == null) {
            service = getRetrofit().create(RetrofitService.class);
        }
        return service;
    }

    public synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = new BoxStore(new File(getFilesDir(), "objectbox"));
        }
        return boxStore;
    }

    /**
     * The resumed activity, or null when none is.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isForegroundMain() {
        return foregroundMain;
    }

    public void setForegroundMain(boolean foregroundMain) {
        this.foregroundMain = foregroundMain;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    /**
     * Keeps the app's resources in the device language.
     */
    public void changeLanguage() {
        Configuration config = getResources().getConfiguration();
        config.setLocale(Locale.getDefault());
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Registers the push token for the active account; the reply is not used. With nobody logged
     * in nothing is sent: MainActivity registers the token after login.
     */
    public static void sendRegistrationToServer(String fcmToken) {
        if (!User.isLoggedIn()) {
            return;
        }
        get().getService().registerToFcb(fcmToken, "customer", "android",
                Locale.getDefault().getLanguage().equalsIgnoreCase("sv") ? "swe" : "en",
                SettingsManager.getActiveAccountId()).enqueue(new RetrofitCallWrapper.CallbackAdapter<>());
    }
}
