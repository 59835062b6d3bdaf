/*
 * Subclasses resolve a SKU string to a Purchase.Builder.
 */
package billing;

public abstract class SkuLookup {

    public abstract Purchase.Builder findSku(String sku);
}
