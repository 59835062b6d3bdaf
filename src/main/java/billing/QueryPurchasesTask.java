/*
 * Callable that queries SKU details of one type through the BillingClient off the UI thread, then
 * posts a ResultNotifier holding this task and the result, so the task's listener receives it on
 * the UI thread; call always returns null.
 */
package billing;

import java.util.List;
import java.util.concurrent.Callable;

public class QueryPurchasesTask implements Callable {

    public final BillingClient client;
    public final String skuType;
    public final List skus;
    public final ResultListener listener;

    public QueryPurchasesTask(BillingClient client, String skuType, List skus, ResultListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Object call() {
        SkuDetails.PurchasesResult result = client.querySkuDetails(skuType, skus);
        client.postToUiThread(new ResultNotifier(this, result));
        return null;
    }
}
