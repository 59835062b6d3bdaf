package billing;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Asks the billing service for a buy intent that replaces the flow's old subscription sku. */
public class BuyIntentReplaceSkuTask implements Callable {

    public final BillingClient client;
    public final BillingFlowParams flowParams;
    public final String sku;

    public BuyIntentReplaceSkuTask(BillingClient client, BillingFlowParams flowParams, String sku) {
        this.client = client;
        this.flowParams = flowParams;
        this.sku = sku;
    }

    @Override
    public Object call() throws Exception {
        return client.service.getBuyIntentToReplaceSkus(5, client.context.getPackageName(), Arrays.asList(flowParams.b), sku, "subs", null);
    }
}
