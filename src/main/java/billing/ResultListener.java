package billing;

/**
 * Listener interface for sku details queries.
 *
 */
public interface ResultListener {
}
