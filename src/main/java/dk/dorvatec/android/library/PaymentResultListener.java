package dk.dorvatec.android.library;

import java.util.Map;

/**
 * Outcome of a payment window, called on the main thread. The maps hold the parameters the
 * payment page passed.
 */
public interface PaymentResultListener {

    void paymentWindowLoaded();

    void paymentAccepted(Map<String, String> params);

    void paymentCancelled(Map<String, String> params);

    void errorOccurred(Map<String, String> params);

    void failedLoadingPaymentWindow();
}
