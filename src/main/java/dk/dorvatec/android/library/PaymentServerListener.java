package dk.dorvatec.android.library;

/**
 * Told on the main thread whether PaymentServer found a reachable payment server.
 */
public interface PaymentServerListener {
    void pingResult(boolean success);
}
