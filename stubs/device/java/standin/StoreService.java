// Stand-in: the device's store billing service (com.android.vending's in-app billing service).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import billing.service.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Sells the subscriptions listed in subscriptions.json. Its checkout comes back cancelled by the
 * user, unless a test's subclass answers paid() with true: then the checkout buys the item, the
 * purchase is owned (unacknowledged until the client acknowledges it) and getPurchases lists it.
 */
public class StoreService extends Service {
    static final String PACKAGE = "com.android.vending";
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /** The store on the device, which the checkout asks; null when there is none. */
    private static StoreService installed;

    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    private final List<JSONObject> purchases = new ArrayList<>();
    private final InAppBillingService.Stub binder = new Billing();

    /** Whether the checkout is paid; only a test's subclass says yes. */
    protected boolean paid() {
        return false;
    }

    /** Puts the store on the device: its service answers the billing BIND intent. */
    public static void install(Application app) {
        install(app, StoreService.class);
    }

    protected static void install(Application app, Class<? extends StoreService> type) {
        // Each call sets up a new service whose purchase list starts empty, so new binds and the
        // checkout no longer see earlier purchases; the real store keeps them.
        installed = Robolectric.setupService(type);
        ComponentName component = new ComponentName(PACKAGE, StoreService.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ServiceInfo service = new ServiceInfo();
        service.packageName = PACKAGE;
        service.name = component.getClassName();
        packageManager.addOrUpdateService(service);
        packageManager.addIntentFilterForService(component, new IntentFilter(BIND_ACTION));
        ActivityInfo checkout = new ActivityInfo();
        checkout.packageName = app.getPackageName();
        checkout.name = Checkout.class.getName();
        packageManager.addOrUpdateActivity(checkout);
        Intent bind = new Intent(BIND_ACTION).setPackage(PACKAGE).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, installed.onBind(bind));
    }

    /** Takes the store off the device: clients bound to it lose their connection. */
    public static void uninstall(Application app) {
        ComponentName component = new ComponentName(PACKAGE, StoreService.class.getName());
        shadowOf(app.getPackageManager()).removeService(component);
        installed = null;
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(component);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Scanner scanner = new Scanner(StoreService.class.getResourceAsStream("subscriptions.json"), "UTF-8");
        try {
            JSONArray items = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < items.length(); i++) {
                catalog.put(items.getJSONObject(i).getString("sku"), items.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("subscriptions.json can't be read", e);
        } finally {
            scanner.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private synchronized JSONObject ownedPurchase(String packageName, String sku) {
        for (JSONObject purchase : purchases) {
            if (purchase.optString("packageName").equals(packageName) && purchase.optString("productId").equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /** Records a purchase of the item, not yet acknowledged. */
    private synchronized JSONObject buy(String packageName, String sku) throws JSONException {
        // No orderId or purchaseTime is recorded, and the checkout result has no
        // INAPP_DATA_SIGNATURE, unlike the real service.
        JSONObject purchase = new JSONObject()
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("acknowledged", false);
        purchases.add(purchase);
        return purchase;
    }

    private static Bundle response(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    /** The billing calls. The store lives in its own process, so clients reach it through a Proxy. */
    private class Billing extends InAppBillingService.Stub {

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            boolean knownType = "subs".equals(type) || "inapp".equals(type);
            return knownType && apiVersion >= 3 && apiVersion <= 9 ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            List<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                return response(5);
            }
            // Each detail carries fewer fields than the real service returns, for instance no
            // price_amount_micros.
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String sku : skus) {
                    JSONObject item = catalog.get(sku);
                    if (item != null && item.getString("type").equals(type)) {
                        details.add(new JSONObject()
                                .put("productId", sku)
                                .put("type", type)
                                .put("title", item.getString("title"))
                                .put("description", item.getString("description"))
                                .put("price", item.getString("price"))
                                .put("price_currency_code", item.getString("currency"))
                                .toString());
                    }
                }
            } catch (JSONException e) {
                return response(6);
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // developerPayload, ignored by all three buy calls, never reaches the purchase data,
            // unlike the real service.
            return buyIntent(packageName, sku, type);
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            // oldSkus are ignored: the new item is sold beside the old ones, which stay owned,
            // whereas the real service replaces them.
            return buyIntent(packageName, newSku, type);
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
            return buyIntent(packageName, sku, type);
        }

        /** A PendingIntent to the checkout of the item; 4 for an unknown item, 7 for an owned one. */
        private Bundle buyIntent(String packageName, String sku, String type) {
            JSONObject item = catalog.get(sku);
            if (item == null || !item.optString("type").equals(type)) {
                return response(4);
            }
            if (ownedPurchase(packageName, sku) != null) {
                return response(7);
            }
            Intent checkout = new Intent(StoreService.this, Checkout.class)
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku);
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreService.this, 0, checkout,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // continuationToken is ignored and every matching purchase comes in one page, with no
            // INAPP_PURCHASE_ITEM_LIST or signature list.
            ArrayList<String> data = new ArrayList<>();
            synchronized (StoreService.this) {
                for (JSONObject purchase : purchases) {
                    JSONObject item = catalog.get(purchase.optString("productId"));
                    if (purchase.optString("packageName").equals(packageName) && item.optString("type").equals(type)) {
                        data.add(purchase.toString());
                    }
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }

        @Override
        public Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
            synchronized (StoreService.this) {
                for (JSONObject purchase : purchases) {
                    if (purchase.optString("purchaseToken").equals(purchaseToken)
                            && purchase.optString("packageName").equals(packageName)) {
                        try {
                            purchase.put("acknowledged", true);
                        } catch (JSONException e) {
                            return response(6);
                        }
                        return response(0);
                    }
                }
            }
            return response(8);
        }
    }

    /**
     * The store's checkout: the user backs out (response code 1), unless the store is paid; then
     * the item is bought and the purchase comes back with response code 0.
     */
    public static class Checkout extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Finishes at once without showing anything, where the real store shows its purchase
            // screen.
            super.onCreate(savedInstanceState);
            StoreService store = installed;
            Intent result = new Intent();
            try {
                if (store != null && store.paid()) {
                    JSONObject purchase = store.buy(getIntent().getStringExtra("packageName"), getIntent().getStringExtra("sku"));
                    result.putExtra("RESPONSE_CODE", 0);
                    result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                    setResult(RESULT_OK, result);
                } else {
                    result.putExtra("RESPONSE_CODE", 1);
                    setResult(RESULT_CANCELED, result);
                }
            } catch (JSONException e) {
                result.putExtra("RESPONSE_CODE", 6);
                setResult(RESULT_CANCELED, result);
            }
            finish();
        }
    }
}
