package billing;

/** This class represents a purchase transaction */
public final class PurchaseInfo {
    public PurchaseInfo(Builder builder) {
    }

    
    /**
     * @return A token that uniquely identifies a purchase.
     */
    public String getPurchaseToken() {
        // Returns null unless purchaseToken has been assigned directly.
        return this.purchaseToken;
    }

    public String purchaseToken;
    public String sku;

    public static final class Builder {
    }
}
