package billing;

import java.util.List;

/**
 * Listener interface for purchase updates, from the purchase flow and from the store's broadcasts.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
