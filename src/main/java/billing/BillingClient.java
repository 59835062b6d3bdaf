package billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import billing.service.InAppBillingService;
import billing.util.BillingHelper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Client of the store's in-app billing service. BillingManager starts the connection; once the
 * service is bound, the client learns which calls the store supports and reports the setup. The
 * members keep the short names BillingManager and BuyClickListener call them by.
 */
public class BillingClient {

    /** The connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    public final String libraryVersion = "2.0.3";
    public final Context context;
    public final BillingBroadcastManager broadcastManager;
    public BillingServiceConnection serviceConnection;
    public InAppBillingService service;
    /** Whether the service supports subscriptions. */
    public boolean j;
    /** Whether it supports replacing a subscription. */
    public boolean k;
    /** Whether it takes extra params with a buy intent request (API 6). */
    public boolean l;
    /** Whether it acknowledges purchases (API 9). */
    public boolean n;
    /** Whether pending purchases are enabled. */
    public final boolean p;
    /** The child-directed flag, 0 when unspecified. */
    public final int f;
    /** The under-age-of-consent flag, 0 when unspecified. */
    public final int g;
    /** Handed to ProxyBillingActivity; the purchase flow's result goes to the purchases listener. */
    public final ResultReceiver resultReceiver;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public BillingClient(Context context, int childDirected, int underAgeOfConsent,
                         boolean enablePendingPurchases, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.f = childDirected;
        this.g = underAgeOfConsent;
        this.p = enablePendingPurchases;
        this.broadcastManager = new BillingBroadcastManager(this.context, listener);
        this.resultReceiver = new ResultReceiver(uiHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                BillingResult.Builder builder = BillingResult.newBuilder();
                builder.responseCode = resultCode;
                builder.debugMessage = BillingHelper.getDebugMessageFromBundle(resultData, "BillingClient");
                broadcastManager.getListener().onPurchasesUpdated(builder.build(), BillingHelper.extractPurchases(resultData));
            }
        };
    }

    /** Whether the client is connected to the service. */
    public boolean b() {
        return a == 2 && service != null;
    }

    /**
     * Runs the task on the client's executor. When it is not done after (almost) timeoutMs,
     * it is cancelled and onTimeout runs on the UI thread. Returns null when it can't be started.
     */
    public Future executeAsync(Callable task, long timeoutMs, final Runnable onTimeout) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            final Future future = executor.submit(task);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!future.isDone() && !future.isCancelled()) {
                        future.cancel(true);
                        BillingHelper.logWarn("BillingClient", "Async task is taking too long, cancel it!");
                        if (onTimeout != null) {
                            onTimeout.run();
                        }
                    }
                }
            }, (long) (timeoutMs * 0.95));
            return future;
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient", "Async task throws exception " + e);
            return null;
        }
    }

    /** The result to report when a task could not be started. */
    public BillingResult a() {
        return a == 0 || a == 3 ? BillingResults.SERVICE_DISCONNECTED : BillingResults.INTERNAL_ERROR;
    }

    /** Reports a result with no purchases to the purchases listener. */
    public void reportPurchasesUpdated(BillingResult result) {
        broadcastManager.getListener().onPurchasesUpdated(result, null);
    }

    public void postToUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /** Asks the service for the details of the skus, on the calling thread. */
    public SkuDetails.PurchasesResult querySkuDetails(String skuType, List skus) {
        Bundle request = new Bundle();
        request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        request.putString("playBillingLibraryVersion", libraryVersion);
        Bundle response;
        try {
            response = service.getSkuDetails(3, context.getPackageName(), skuType, request);
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient", "querySkuDetails got a remote exception (try to reconnect)." + e);
            return new SkuDetails.PurchasesResult(-1, "Service connection is disconnected.", null);
        }
        if (response == null) {
            BillingHelper.logWarn("BillingClient", "querySkuDetails got null sku details list");
            return new SkuDetails.PurchasesResult(4, "Item is unavailable for purchase.", null);
        }
        int responseCode = BillingHelper.getResponseCodeFromBundle(response, "BillingClient");
        String debugMessage = BillingHelper.getDebugMessageFromBundle(response, "BillingClient");
        List<String> detailsJsons = response.getStringArrayList("DETAILS_LIST");
        if (responseCode != 0 || detailsJsons == null) {
            BillingHelper.logWarn("BillingClient", "getSkuDetails() failed. Response code: " + responseCode);
            return new SkuDetails.PurchasesResult(responseCode != 0 ? responseCode : 6, debugMessage, null);
        }
        List<SkuDetails> skuDetails = new ArrayList<>();
        for (String detailsJson : detailsJsons) {
            try {
                skuDetails.add(new SkuDetails(detailsJson));
            } catch (JSONException e) {
                BillingHelper.logWarn("BillingClient", "Got a JSON exception trying to decode SkuDetails.");
                return new SkuDetails.PurchasesResult(6, "Error trying to decode SkuDetails.", null);
            }
        }
        return new SkuDetails.PurchasesResult(0, debugMessage, skuDetails);
    }

    /** Queries the owned purchases of the type; the list is null when they can't be read. */
    public Purchase.PurchasesResult a(String skuType) {
        if (!b()) {
            return new Purchase.PurchasesResult(null);
        }
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), skuType, null);
            if (BillingHelper.getResponseCodeFromBundle(owned, "BillingClient") != 0) {
                return new Purchase.PurchasesResult(null);
            }
            return new Purchase.PurchasesResult(BillingHelper.extractPurchases(owned));
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient", "Got exception trying to get purchases: " + e + "; try to reconnect");
            return new Purchase.PurchasesResult(null);
        }
    }

    /**
     * Finds the highest API version (9 down to 3) the service supports for the type, or 0 when
     * it supports none.
     */
    private int supportedApiVersion(String packageName, String skuType) throws Exception {
        for (int apiVersion = 9; apiVersion >= 3; apiVersion--) {
            if (service.isBillingSupported(apiVersion, packageName, skuType) == 0) {
                return apiVersion;
            }
        }
        return 0;
    }

    /** Learns on the executor which calls the store supports, then reports the setup. */
    public class BillingServiceConnection implements ServiceConnection {
        public final Listener listener;

        public BillingServiceConnection(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BillingHelper.logVerbose("BillingClient", "Billing service connected.");
            service = InAppBillingService.Stub.asInterface(binder);
            Callable setup = new Callable() {
                @Override
                public Object call() {
                    BillingResult result;
                    try {
                        String packageName = context.getPackageName();
                        int subsApiVersion = supportedApiVersion(packageName, "subs");
                        j = subsApiVersion >= 3;
                        k = subsApiVersion >= 5;
                        int apiVersion = supportedApiVersion(packageName, "inapp");
                        l = apiVersion >= 6;
                        n = apiVersion >= 9;
                        result = apiVersion >= 3 ? BillingResults.OK : BillingResults.BILLING_UNAVAILABLE;
                    } catch (Exception e) {
                        BillingHelper.logWarn("BillingClient", "Exception while checking if billing is supported; try to reconnect");
                        result = BillingResults.SERVICE_DISCONNECTED;
                    }
                    if (result == BillingResults.OK) {
                        a = 2;
                    } else {
                        a = 0;
                        service = null;
                    }
                    reportSetup(result);
                    return null;
                }
            };
            Runnable onTimeout = new Runnable() {
                @Override
                public void run() {
                    a = 0;
                    service = null;
                    listener.onBillingSetupFinished(BillingResults.SERVICE_TIMEOUT);
                }
            };
            if (executeAsync(setup, 30000L, onTimeout) == null) {
                reportSetup(a());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BillingHelper.logWarn("BillingClient", "Billing service disconnected.");
            service = null;
            a = 0;
            listener.onBillingServiceDisconnected();
        }

        private void reportSetup(final BillingResult result) {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(result);
                }
            });
        }
    }
}
