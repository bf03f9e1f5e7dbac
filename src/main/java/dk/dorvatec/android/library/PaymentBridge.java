/*
 * Turns calls from the payment page's script into main-thread callbacks on the
 * PaymentResultListener. Each page call first updates the window-open flag and parses its
 * parameters on the calling thread, then posts only the listener call to the main looper. The
 * listener field is read when the posted task runs, so a listener set or cleared in between
 * decides who hears the event; with none set the event is dropped.
 */
package dk.dorvatec.android.library;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Called by the payment page (as "Android") and relays to the PaymentResultListener on the main
 * thread. The page passes its parameters as a query string: "name=value&name2=value2".
 */
public class PaymentBridge {

    /**
     * Bound to the main looper so the posted tasks run on the UI thread whichever thread the page
     * calls in on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PaymentResultListener listener;
    /**
     * Volatile because the page's calls arrive on a WebView thread, while app code reads the flag
     * elsewhere.
     */
    private volatile boolean paymentWindowOpen;

    public PaymentBridge() {
    }

    public void setPaymentResultListener(PaymentResultListener listener) {
        this.listener = listener;
    }

    /** True from the page's didLoadPaymentWindow until the payment ends or the cancel page loads. */
    public boolean isPaymentWindowOpen() {
        return paymentWindowOpen;
    }

    @JavascriptInterface
    public void didLoadPaymentWindow() {
        paymentWindowOpen = true;
        handler.post(() -> {
            if (listener != null) listener.paymentWindowLoaded();
        });
    }

    @JavascriptInterface
    public void didLoadCancelURL() {
        // Only the flag changes here; the listener hears nothing about this page.
        paymentWindowOpen = false;
    }

    @JavascriptInterface
    public void paymentCancelled(String params) {
        paymentWindowOpen = false;
        // Parsed before posting, so the posted task only carries the finished map.
        final Map<String, String> map = parse(params);
        handler.post(() -> {
            if (listener != null) listener.paymentCancelled(map);
        });
    }

    @JavascriptInterface
    public void paymentAccepted(String params) {
        paymentWindowOpen = false;
        final Map<String, String> map = parse(params);
        handler.post(() -> {
            if (listener != null) listener.paymentAccepted(map);
        });
    }

    @JavascriptInterface
    public void errorDidOccur(String params) {
        paymentWindowOpen = false;
        final Map<String, String> map = parse(params);
        handler.post(() -> {
            if (listener != null) listener.errorOccurred(map);
        });
    }

    /**
     * Worked example: "a=1&b&=x" gives a to "1" and b to "", and drops "=x" because its name is
     * empty; a repeated name keeps its last value.
     */
    private static Map<String, String> parse(String params) {
        Map<String, String> map = new HashMap<>();
        if (params == null || params.isEmpty()) return map;
        for (String pair : params.split("&")) {
            // Only the first '=' splits, so "k=a=b" maps k to "a=b".
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (!name.isEmpty()) map.put(Uri.decode(name), eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
        }
        return map;
    }
}
