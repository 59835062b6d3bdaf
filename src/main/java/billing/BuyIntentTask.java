/*
 * Wraps a plain buy-intent request as a Callable for BillingClient.executeAsync.
 */
package billing;

import java.util.concurrent.Callable;

/** Asks the billing service for a plain buy intent. */
public class BuyIntentTask implements Callable {

    public final BillingClient client;
    public final String sku;
    public final String skuType;

    public BuyIntentTask(BillingClient client, String sku, String skuType) {
        this.client = client;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public Object call() throws Exception {
        // Always asks at API version 3 and passes a null developer payload.
        return client.service.getBuyIntent(3, client.context.getPackageName(), sku, skuType, null);
    }
}
