/*
 * Defines shared, immutable BillingResult constants, each pairing a response code with a message,
 * so the client can report common outcomes without building new objects.
 */
package billing;

/** The fixed results the client reports without asking the service. */
public final class BillingResults {

    /**
     * BillingClient's setup checks for success by reference (result == OK), so a success result
     * has to be this exact instance; an equal new BillingResult(0, "") would count as failure.
     */
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service connection is disconnected.");
    /**
     * The negative codes here describe the client's side: -1 disconnected, -3 timed out, and -2 a
     * feature the connected service lacks.
     */
    public static final BillingResult SERVICE_TIMEOUT = new BillingResult(-3, "Timeout communicating with service.");
    public static final BillingResult BILLING_UNAVAILABLE = new BillingResult(3, "Billing service unavailable on device.");
    public static final BillingResult INTERNAL_ERROR = new BillingResult(6, "An internal error occurred.");
    /**
     * Several results share code 5, and only the message tells them apart, so a caller that
     * switches on responseCode sees them as one case.
     */
    public static final BillingResult CLIENT_CONNECTING = new BillingResult(5, "Client is already in the process of connecting to billing service.");
    public static final BillingResult EMPTY_SKU_TYPE = new BillingResult(5, "SKU type can't be empty.");
    public static final BillingResult INVALID_PURCHASE_TOKEN = new BillingResult(5, "Invalid purchase token.");
    public static final BillingResult ACKNOWLEDGE_NOT_SUPPORTED = new BillingResult(-2, "Client doesn't support acknowledging purchases.");
    public static final BillingResult NULL_SKU = new BillingResult(5, "SKU can't be null.");
    public static final BillingResult NULL_SKU_TYPE = new BillingResult(5, "SKU type can't be null.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = new BillingResult(-2, "Client doesn't support subscriptions.");
    public static final BillingResult SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED = new BillingResult(-2, "Client doesn't support subscriptions update.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = new BillingResult(-2, "Client doesn't support extra params for buy intent.");
}
