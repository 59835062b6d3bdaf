package billing;

/**
 * Listener interface for ongoing purchase actions.
 *
 */
public interface PurchaseListener {
}
