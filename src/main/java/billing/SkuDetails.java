package billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An item's details (title, description, price) as the store describes them in its JSON. The
 * members keep the short names BuyClickListener and SkuAdapter call them by.
 */
public class SkuDetails {

    /** The details JSON. */
    public final JSONObject b;

    public SkuDetails(String skuDetailsJson) throws JSONException {
        this.b = new JSONObject(skuDetailsJson);
    }

    /** The sku. */
    public String a() {
        return b.optString("productId");
    }

    /** The sku details token, or "". */
    public String b() {
        return b.optString("skuDetailsToken");
    }

    /** The answer to a details query: the service's response and the details it listed. */
    public static class PurchasesResult {
        public final int responseCode;
        public final String debugMessage;
        public final List<SkuDetails> purchases;

        public PurchasesResult(int responseCode, String debugMessage, List<SkuDetails> purchases) {
            this.responseCode = responseCode;
            this.debugMessage = debugMessage;
            this.purchases = purchases;
        }
    }
}
