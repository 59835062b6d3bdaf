/*
 * Connects a billing client when constructed, then queries details for three fixed subscription
 * skus and publishes them, together with the client, into the AdManager singleton. Construction
 * registers the purchase-update receiver and binds the billing service. It falls through to
 * onBillingSetupFinished with a setup result only when no bind happens; a successful bind returns
 * early instead. Purchase updates arrive through onPurchasesUpdated, which sends an
 * acknowledgement for each unacknowledged purchase and shows a thank-you dialog naming the plan
 * length. Acknowledgement outcomes are only logged, through logAcknowledgement.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import app.ads.AppActivity;
import app.event.RequestType;
import app.event.ServiceCallback;
import app.model.JsonResponse;
import app.util.AdManager;
import billing.AcknowledgePurchaseTask;
import billing.AcknowledgeTimeoutNotifier;
import billing.BillingBroadcastManager;
import billing.BillingClient;
import billing.BillingResult;
import billing.BillingResults;
import billing.Listener;
import billing.NullListNotifier;
import billing.Purchase;
import billing.PurchaseInfo;
import billing.PurchaseListener;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesTask;
import billing.ResultListener;
import billing.SkuDetails;
import billing.util.BillingHelper;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, PurchaseListener, Listener, ServiceCallback {
    /**
     * Host activity; every purchase dialog in this class goes through its showDialog.
     */
    public AppActivity activity;
    /**
     * Created in the constructor with this manager as its listener, then stored into AdManager
     * once the sku query answers.
     */
    public BillingClient billingClient;
    /**
     * Holds sku details from the subscription query rather than purchases; it becomes null
     * whenever the listener is called without a list.
     */
    public List<SkuDetails> purchases;

    /**
     * Rejects a null activity before building the client. The rest of the body performs the
     * client's connection start inline, picking a setup result from the connection state.
     */
    public BillingManager(AppActivity ac) {
        activity = ac;
        if (ac == null) {
            throw new IllegalArgumentException(
                    "Please provide a valid Context.");
        }

        // Initialize the BillingClient.
        billingClient = new BillingClient(ac, 0, 0, true, this);
        // Connect to the billing service; this class receives the setup callbacks.
        BillingClient client = billingClient;
        BillingResult setupResult;
        // When client.b() returns true, setup is reported as OK straight away, with no receiver
        // registration or bind.
        if (client.b()) {
            BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupResult = BillingResults.OK;
        } else {
            // Only the values 1 and 3 of client.a end here with a warning result; any other value
            // goes on to start a new connection.
            int connectionState = client.a;
            if (connectionState == 1) {
                BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                setupResult = BillingResults.CLIENT_CONNECTING;
            } else if (connectionState == 3) {
                BillingHelper.logWarn("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                setupResult = BillingResults.SERVICE_DISCONNECTED;
            } else {
                // client.a is set to 1 for the duration of the attempt and goes back to 0 below
                // whenever the bind does not succeed.
                client.a = 1;
                BillingBroadcastManager broadcastManager = client.broadcastManager;
                BillingBroadcastManager.PurchasesReceiver receiver = broadcastManager.receiver;
                Context context = broadcastManager.context;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The registered flag keeps the receiver from being registered twice on the same
                // context.
                if (!receiver.registered) {
                    context.registerReceiver(broadcastManager.receiver, filter);
                    receiver.registered = true;
                }
                BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                // The connection object must exist before bindService below, which is handed it.
                client.serviceConnection = client.new BillingServiceConnection(this);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is considered; a null or empty result skips
                // straight to the unavailable path.
                List<ResolveInfo> services = client.context.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ResolveInfo info = services.get(0);
                    ServiceInfo serviceInfo = info.serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String name = info.serviceInfo.name;
                        String message;
                        // The bind goes ahead only when the resolved service belongs to
                        // com.android.vending and has a class name; otherwise the
                        // no-valid-Play-Store warning is logged.
                        if ("com.android.vending".equals(packageName) && name != null) {
                            ComponentName component = new ComponentName(packageName, name);
                            // Binding needs an explicit intent on current Android, so the resolved
                            // component and the library version extra are set on a copy.
                            Intent explicitIntent = new Intent(intent);
                            explicitIntent.setComponent(component);
                            explicitIntent.putExtra("playBillingLibraryVersion", client.libraryVersion);
                            // Flag 1 is Context.BIND_AUTO_CREATE. On success the constructor
                            // returns here, so onBillingSetupFinished is not called from this
                            // path.
                            if (client.context.bindService(explicitIntent, client.serviceConnection, 1)) {
                                BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        BillingHelper.logWarn("BillingClient", message);
                    }
                }
                // Reached when nothing resolved, the service was not from com.android.vending, or
                // bindService returned false; all three report BILLING_UNAVAILABLE.
                client.a = 0;
                BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                setupResult = BillingResults.BILLING_UNAVAILABLE;
            }
        }
        // Runs for every outcome except a successful bind, so the sku query also runs after a
        // failed setup and reports that failure through its listener.
        onBillingSetupFinished(setupResult);
    }

    // Logs the result of a purchase acknowledgement.
    public void logAcknowledgement(BillingResult billingResult) {
        // Appending an empty string turns a null debug message into the text null, because Log.e
        // rejects a null message.
        Log.e("Acknowledged", billingResult.debugMessage + "");
        Log.e("Acknowledged", billingResult.responseCode + "");
    }

    // Queries the subscription details after the billing setup.
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The incoming setup result is not consulted: the same three subscription skus are queried
        // whatever setup reported.
        List<String> skuList = new ArrayList<>();
        skuList.add("subs1.one.month.no.ads");
        skuList.add("subs2.six.month.no.ads");
        skuList.add("subs3.one.year.no.ads");
        ArrayList<String> skus = new ArrayList<>(skuList);
        ResultHandler listener = new ResultHandler() {
            @Override
            public void onResult(BillingResult responseCode, List<SkuDetails> purchasesList) {

                // The handler is given to the query task and the null-list notifier, and it is
                // also called directly below with a null list. Each call overwrites purchases and
                // AdManager.skuDetails with whatever list arrived.
                BillingManager.this.purchases = purchasesList;
                AdManager.getInstance().skuDetails = BillingManager.this.purchases;
                AdManager.getInstance().billingClient = BillingManager.this.billingClient;
                // Order matters here: AdManager.billingClient is set on the previous line because
                // this line reads it back to fill AdManager.purchases.
                AdManager.getInstance().purchases = AdManager.getInstance().billingClient.a("subs").a;

            }
        };
        BillingClient client = billingClient;
        BillingResult result;
        // A disconnected client or a null handle from executeAsync both end in a direct listener
        // call with a null list. Only a non-null handle leaves the reporting to the task.
        if (!client.b()) {
            result = BillingResults.SERVICE_DISCONNECTED;
        } else if (TextUtils.isEmpty("subs")) {
            BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
            result = BillingResults.EMPTY_SKU_TYPE;
        } else {
            if (client.executeAsync(new QueryPurchasesTask(client, "subs", skus, listener), 30000L, new NullListNotifier(client, listener)) != null) {
                return;
            }
            result = client.a();
        }
        listener.onResult(result, null);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.e("onPurchasesUpdated", billingResult.debugMessage);
        // Only response code 0 with a non-null list walks the purchases. Code 1 and every other
        // code only show a dialog, using showDialog variant 4 or 5.
        if (billingResult.responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only purchases whose a() returns 1 enter the acknowledgement block; the others
                // skip it.
                if (purchase.a() == 1) {
                    // optBoolean defaults to true, so a purchase JSON without an acknowledged key
                    // counts as already acknowledged and is skipped. For example,
                    // {"acknowledged":false} goes on to acknowledgement.
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        String purchaseToken = purchase.b();
                        // The params carry only the purchase token; sku is cleared explicitly.
                        PurchaseInfo params = new PurchaseInfo(null);
                        params.sku = null;
                        params.purchaseToken = purchaseToken;
                        // Acknowledge the purchase; the outcome is reported to logAcknowledgement
                        BillingClient client = billingClient;
                        // A disconnected client, an empty token, or client.n being false each log
                        // a fixed result. A null handle from executeAsync logs client.a(). A
                        // non-null handle passes this manager to AcknowledgePurchaseTask and
                        // AcknowledgeTimeoutNotifier.
                        if (!client.b()) {
                            logAcknowledgement(BillingResults.SERVICE_DISCONNECTED);
                        } else if (TextUtils.isEmpty(params.getPurchaseToken())) {
                            BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                            logAcknowledgement(BillingResults.INVALID_PURCHASE_TOKEN);
                        } else if (!client.n) {
                            logAcknowledgement(BillingResults.ACKNOWLEDGE_NOT_SUPPORTED);
                        } else if (client.executeAsync(new AcknowledgePurchaseTask(client, params, this), 30000L, new AcknowledgeTimeoutNotifier(client, this)) == null) {
                            logAcknowledgement(client.a());
                        }
                        // The thank-you dialog is chosen by a case-insensitive sku match and is
                        // shown whatever the acknowledgement outcome above. For example,
                        // SUBS2.SIX.MONTH.NO.ADS matches the second branch and promises six
                        // months, while an unknown sku shows no dialog but is still logged.
                        String sku =  purchase.c();
                        Log.e("Purchased", sku + " is the SKU");
                        if (sku.equalsIgnoreCase("subs1.one.month.no.ads")) {
                            activity.showDialog(-1, 6, false, "Thank you for buying the subscription, Ads will not appear for 1 Month, You need to restart the app for applying the subscription, Do you want to restart the application ?");
                        }
                        else if  (sku.equalsIgnoreCase("subs2.six.month.no.ads")){
                            activity.showDialog(-1, 6, false, "Thank you for buying the subscription, Ads will not appear for 6 Months, You need to restart the app for applying the subscription, Do you want to restart the application ?");
                        }
                        else if  (sku.equalsIgnoreCase("subs3.one.year.no.ads")){
                            activity.showDialog(-1, 6, false, "Thank you for buying the subscription, Ads will not appear for 1 Year, You need to restart the app for applying the subscription, Do you want to restart the application ?");
                        }

                        Log.e("handlePurchase", "Purchase Acknowledge Processed");
                    }
                    continue;
                }
                purchase.a();
            }

        }
        else if (billingResult.responseCode == 1) {
            // The second showDialog argument picks the dialog variant: 4 here, 5 for any other
            // failure code, and 6 for the thank-you prompts.
            activity.showDialog(-1, 4, false, "Subscription");
        }
        else {
            activity.showDialog(-1, 5, false, "Something went wrong while processing your payment.");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs the disconnect; nothing here reconnects the client.
        Log.e("onBillingDisconnected", "Disconnected");
    }

    @Override
    public void onResponse(JsonResponse response, RequestType requestType) {

    }

    @Override
    public void onFailure(Throwable t, RequestType requestType) {

    }

    /** Receives the result of a sku details query. */
    public interface ResultHandler extends ResultListener {
        /**
         * Receives the query result and sku list, or a null list when the query was not started.
         */
        void onResult(BillingResult billingResult, List<SkuDetails> skuDetails);
    }
}
