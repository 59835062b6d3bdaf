package billing;

/**
 * The parameters of one purchase flow. Only the sku details are required. The members keep the
 * short names BuyClickListener calls them by.
 */
public class BillingFlowParams {

    /** The sku details of the item to buy. */
    public SkuDetails a;
    /** The sku the purchase replaces, or null. */
    public String b;
    /** The account id, or null. */
    public String c;
    /** Whether it is a VR purchase flow. */
    public boolean d;
    /** The proration mode when a subscription is replaced, 0 for none. */
    public int e;
    /** The developer id, or null. */
    public String f;

    /** The account id. */
    public String a() {
        return c;
    }

    /** The developer id. */
    public String b() {
        return f;
    }

    /** The proration mode. */
    public int c() {
        return e;
    }

    /** Whether it is a VR purchase flow. */
    public boolean d() {
        return d;
    }
}
