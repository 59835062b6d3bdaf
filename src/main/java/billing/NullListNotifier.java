/*
 * UI-thread Runnable that reports a service-timeout result with a null list to a ResultListener,
 * which must be a BillingManager.ResultHandler.
 */
package billing;

import app.billing.BillingManager;

public class NullListNotifier implements Runnable {

    public final ResultListener listener;

    public NullListNotifier(BillingClient client, ResultListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        ((BillingManager.ResultHandler) listener).onResult(BillingResults.SERVICE_TIMEOUT, null);
    }

}
