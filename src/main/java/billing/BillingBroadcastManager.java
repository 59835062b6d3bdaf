/*
 * Holds a BroadcastReceiver that turns billing intents into purchase updates for one listener.
 * Each received intent is parsed into a BillingResult and a list of purchases, which go straight
 * to the listener's onPurchasesUpdated; the listener must be a BillingManager or the cast throws.
 */
package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing.BillingManager;
import billing.util.BillingHelper;

import java.util.List;

/**
 * Helper class that wraps a BroadcastReceiver able to receive in-app billing service intents.
 */
public class BillingBroadcastManager {

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        // The receiver is built with no client callback; the context is kept next to it.
        this.receiver = new PurchasesReceiver(listener, null);
        this.context = context;
    }

    public PurchasesUpdatedListener getListener() {
        return receiver.listener;
    }

    
    public class PurchasesReceiver extends BroadcastReceiver {
        public boolean registered;
        public final PurchasesUpdatedListener listener;

        public PurchasesReceiver(PurchasesUpdatedListener listener, final Listener clientCallback) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BillingResult responseCode = BillingHelper.getBillingResultFromIntent(intent, "BillingBroadcastManager");

            // Purchases come from the intent's extras bundle, while the result is parsed from the
            // intent itself.
            List<Purchase> purchases = BillingHelper.extractPurchases(intent.getExtras());

            ((BillingManager) listener).onPurchasesUpdated(responseCode, purchases);
        }
    }

    
    public final PurchasesReceiver receiver;
    public final Context context;
}
