// Stand-in for Crashlytics (com.crashlytics.android), which is not served: writes what it is
// given to the Android log instead of a crash-reporting service. Only the members this app calls.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
