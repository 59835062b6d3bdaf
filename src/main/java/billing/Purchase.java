package billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A purchase as the store describes it in its purchase JSON. The members keep the short names
 * BillingManager and SkuAdapter call them by.
 */
public class Purchase {

    /** The purchase JSON. */
    public final JSONObject c;

    public Purchase(String purchaseJson) throws JSONException {
        this.c = new JSONObject(purchaseJson);
    }

    /** The purchase state: 1 purchased, 2 pending (the store's state 4). */
    public int a() {
        return c.optInt("purchaseState") == 4 ? 2 : 1;
    }

    /** The purchase token. */
    public String b() {
        return c.optString("purchaseToken");
    }

    /** The sku. */
    public String c() {
        return c.optString("productId");
    }

    public static class Builder {
    }

    /** The owned purchases of one type. */
    public static class PurchasesResult {
        /** The purchases, or null when they could not be read. */
        public final List<Purchase> a;

        public PurchasesResult(List<Purchase> purchases) {
            this.a = purchases;
        }
    }
}
