/*
 * Runnable that reports a purchase acknowledgement as timed out. run hands the shared
 * SERVICE_TIMEOUT result to the stored listener's logAcknowledgement, and throws
 * ClassCastException if that listener is any other PurchaseListener.
 */
package billing;

import app.billing.BillingManager;

public class AcknowledgeTimeoutNotifier implements Runnable {

    public final PurchaseListener listener;

    public AcknowledgeTimeoutNotifier(BillingClient client, PurchaseListener listener) {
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
