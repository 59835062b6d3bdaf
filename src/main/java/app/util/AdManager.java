package app.util;

import billing.BillingClient;
import billing.Purchase;
import billing.SkuDetails;

import java.util.List;

/** Holds the billing client and what it learnt from the store: the offers and the owned purchases. */
public class AdManager {
    private static AdManager instance;

    public BillingClient billingClient;
    public List<Purchase> purchases;
    public List<SkuDetails> skuDetails;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Ads are on while no subscription is owned. */
    public boolean isAdsEnabled() {
        return purchases == null || purchases.isEmpty();
    }
}
