package billing;

/**
 * Listener interface for the client's connection to the billing service.
 */
public interface Listener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
