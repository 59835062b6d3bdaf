/*
 * UI-thread Runnable posted by QueryPurchasesTask that copies the query result's response code and
 * debug message into a BillingResult and passes it, with the result's SkuDetails list, to the
 * task's listener cast to BillingManager.ResultHandler.
 */
package billing;

import java.util.List;

import app.billing.BillingManager;

public class ResultNotifier implements Runnable {

    public final QueryPurchasesTask task;
    public final SkuDetails.PurchasesResult result;

    public ResultNotifier(QueryPurchasesTask task, SkuDetails.PurchasesResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        ResultListener listener = task.listener;
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.responseCode = result.responseCode;
        builder.debugMessage = result.debugMessage;
        BillingResult billingResult = builder.build();
        List<SkuDetails> purchases = result.purchases;
        ((BillingManager.ResultHandler) listener).onResult(billingResult, purchases);
    }

}
