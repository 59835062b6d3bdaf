/*
 * UI-thread Runnable, created and posted by AcknowledgePurchaseTask.call, that packs the returned
 * response code and debug message into a BillingResult and reports it to the originating task's
 * listener, cast to BillingManager.
 */
package billing;

import app.billing.BillingManager;

public class AcknowledgeResultNotifier implements Runnable {

    public final int responseCode;
    public final String debugMessage;
    public final AcknowledgePurchaseTask task;

    public AcknowledgeResultNotifier(AcknowledgePurchaseTask task, int responseCode, String debugMessage) {
        this.task = task;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    } 

    @Override
    public void run() {
        PurchaseListener listener = task.listener;
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.responseCode = responseCode;
        builder.debugMessage = debugMessage;
        BillingResult result = builder.build();
        ((BillingManager) listener).logAcknowledgement(result);
    }
}
