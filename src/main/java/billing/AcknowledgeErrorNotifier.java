/*
 * Runnable posted to the UI thread when acknowledging a purchase throws: it logs the exception as
 * a warning and reports a service-disconnected result to the task's listener, which must be a
 * BillingManager.
 */
package billing;

import app.billing.BillingManager;
import billing.util.BillingHelper;

public class AcknowledgeErrorNotifier implements Runnable {

    public final Exception exception;
    public final AcknowledgePurchaseTask task;

    public AcknowledgeErrorNotifier(AcknowledgePurchaseTask task, Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public void run() {
        BillingHelper.logWarn("BillingClient", "Error acknowledge purchase; ex: " + exception);
        ((BillingManager) task.listener).logAcknowledgement(BillingResults.SERVICE_DISCONNECTED);
    }
}
