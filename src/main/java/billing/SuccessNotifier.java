package billing;

import app.billing.BillingManager;

public class SuccessNotifier implements Runnable {

    public final PurchaseListener listener;

    public SuccessNotifier(BillingClient client, PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Passes BillingResults.SERVICE_TIMEOUT to logAcknowledgement. The listener must be a
     * BillingManager.
     */
    @Override
    public void run() {
        ((BillingManager) listener).logAcknowledgement(BillingResults.SERVICE_TIMEOUT);
    }
}
