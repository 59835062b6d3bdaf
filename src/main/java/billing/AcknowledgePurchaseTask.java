/*
 * Callable, run off the UI thread, that acknowledges one purchase through the in-app billing
 * service and delivers the outcome to the purchase's listener. Results never come back through
 * call, which returns null in both paths; they travel as notifier Runnables posted with the
 * client's postToUiThread.
 */
package billing;

import android.os.Bundle;

import billing.service.InAppBillingService;
import billing.util.BillingHelper;

import java.util.concurrent.Callable;

public class AcknowledgePurchaseTask implements Callable {

    public final BillingClient client;
    public final PurchaseInfo purchase;
    public final PurchaseListener listener;

    public AcknowledgePurchaseTask(BillingClient client, PurchaseInfo request, PurchaseListener listener) {
        this.client = client;
        this.purchase = request;
        this.listener = listener;
    }

    @Override
    public Object call() {
        Bundle response;
        // Acknowledge the purchase through the billing service
        try {
            InAppBillingService service = client.service;
            String packageName = client.context.getPackageName();
            String purchaseToken = purchase.getPurchaseToken();

            Bundle extraParams =  BillingHelper.buildExtraParams(purchase, client.libraryVersion);
            response = ((InAppBillingService.Stub.Proxy) service).acknowledgePurchase(9, packageName, purchaseToken, extraParams );
        }
                catch (Exception ex) {
            // Any failure in the block above, including a null service or a failed cast to the
            // proxy type, goes to the error notifier and skips the response parsing below.
            client.postToUiThread(new AcknowledgeErrorNotifier(this, ex));
            return null;
        }
        // Code and message are read from the response bundle only when the service call returned.
        int responseCode = BillingHelper.getResponseCodeFromBundle(response, "BillingClient");
        String debugMessage = BillingHelper.getDebugMessageFromBundle(response, "BillingClient");

        client.postToUiThread(new AcknowledgeResultNotifier(this, responseCode, debugMessage));
        return null;
    }
}
