package dk.dorvatec.android.library;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picks the payment server the payment window is posted to: the first of the candidates that
 * answers. The candidates are the comma-separated URLs of system property SERVERS_PROPERTY.
 */
public final class PaymentServer {

    public static final String SERVERS_PROPERTY = "dibs.payment.servers";
    private static final String DEFAULT_SERVERS = "https://payment.invalid/paymentwindow";
    private static final int PING_TIMEOUT_MILLIS = 10000;

    private static volatile URL activePaymentServer;

    private PaymentServer() {
    }

    /** The server found by the last update, or null before one was found. */
    public static URL getActivePaymentServer() {
        return activePaymentServer;
    }

    /** Pings the candidates in the background, then calls listener.pingResult on the main thread. */
    public static void updateActivePaymentServer(final PaymentServerListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            URL found = null;
            for (String candidate : System.getProperty(SERVERS_PROPERTY, DEFAULT_SERVERS).split(",")) {
                if (candidate.trim().isEmpty()) continue;
                try {
                    URL url = new URL(candidate.trim());
                    if (ping(url)) {
                        found = url;
                        break;
                    }
                } catch (IOException e) {
                    // not reachable: try the next one
                }
            }
            if (found != null) activePaymentServer = found;
            final boolean success = found != null;
            handler.post(() -> listener.pingResult(success));
        }, "PaymentServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Any HTTP answer below 500 counts as reachable. */
    private static boolean ping(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(PING_TIMEOUT_MILLIS);
            connection.setReadTimeout(PING_TIMEOUT_MILLIS);
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() < 500;
        } finally {
            connection.disconnect();
        }
    }
}
