/*
 * Wraps one buy-intent request with extra params as a Callable, so BillingClient.executeAsync can
 * run it off the UI thread under a timeout.
 */
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

/** Asks the billing service for a buy intent, passing the extra params bundle. */
public class BuyIntentExtraParamsTask implements Callable {

    public final BillingClient client;
    public final int apiVersion;
    public final String sku;
    public final String skuType;
    public final Bundle extraParams;

    public BuyIntentExtraParamsTask(BillingClient client, int apiVersion, String sku, String skuType, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.skuType = skuType;
        this.extraParams = extraParams;
    }

    @Override
    public Object call() throws Exception {
        // client.service is read when call runs, not when the task is built, so a service cleared
        // by a disconnect in between makes this throw NullPointerException. The developer payload
        // is always null.
        return client.service.getBuyIntentExtraParams(apiVersion, client.context.getPackageName(), sku, skuType, null, extraParams);
    }
}
