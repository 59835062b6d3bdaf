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
import d.a.a.a.b_2;
import d.a.a.a.c_2;
import d.a.a.a.d_2;
import d.a.a.a.f;
import d.a.a.a.g;
import d.a.a.a.j;
import d.a.a.a.k;
import d.a.a.a.l;
import d.a.a.a.p;
import d.a.a.a.r;
import d.a.a.a.s;
import d.a.a.a.t;
import d.a.a.a.u;
import d.a.a.a.v;
import d.a.a.a.w;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements u, p, b_2, ServiceCallback {
    public AppActivity activity;
    public d_2 billingClient;
    public List<v> purchases;

    public BillingManager(AppActivity ac) {
        activity = ac;
        if (ac == null) {
            throw new IllegalArgumentException(
                    "Please provide a valid Context.");
        }

        // Initialize the BillingClient.
        billingClient = new l(ac, 0, 0, true, this);
        // Connect to the billing service; this class receives the setup callbacks.
        l client = (l) billingClient;
        r setupResult;
        if (client.b()) {
            d.a.a.b.a_2.b("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupResult = s.l;
        } else {
            int connectionState = client.a;
            if (connectionState == 1) {
                d.a.a.b.a_2.c("BillingClient", "Client is already in the process of connecting to billing service.");
                setupResult = s.d_4;
            } else if (connectionState == 3) {
                d.a.a.b.a_2.c("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                setupResult = s.m;
            } else {
                client.a = 1;
                c_2 broadcastManager = client.d_4;
                c_2.b_2 receiver = broadcastManager.b;
                Context context = broadcastManager.a;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                if (!receiver.b) {
                    context.registerReceiver(broadcastManager.b, filter);
                    receiver.b = true;
                }
                d.a.a.b.a_2.b("BillingClient", "Starting in-app billing setup.");
                client.i = client.new d_2(this, null);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ResolveInfo info = services.get(0);
                    ServiceInfo serviceInfo = info.serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String name = info.serviceInfo.name;
                        String message;
                        if ("com.android.vending".equals(packageName) && name != null) {
                            ComponentName component = new ComponentName(packageName, name);
                            Intent explicitIntent = new Intent(intent);
                            explicitIntent.setComponent(component);
                            explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                            if (client.e.bindService(explicitIntent, client.i, 1)) {
                                d.a.a.b.a_2.b("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        d.a.a.b.a_2.c("BillingClient", message);
                    }
                }
                client.a = 0;
                d.a.a.b.a_2.b("BillingClient", "Billing service unavailable on device.");
                setupResult = s.c;
            }
        }
        b(setupResult);
    }

    // Logs the result of a purchase acknowledgement.
    public void a(r billingResult) {
        Log.e("Acknowledged", billingResult.b + "");
        Log.e("Acknowledged", billingResult.a + "");
    }

    // Queries the subscription details after the billing setup.
    public void b(r billingResult) {
        List<String> skuList = new ArrayList<>();
        skuList.add("subs1.one.month.no.ads");
        skuList.add("subs2.six.month.no.ads");
        skuList.add("subs3.one.year.no.ads");
        ArrayList<String> skus = new ArrayList<>(skuList);
        w listener = new w() {
            @Override
            public void a(r responseCode, List<v> purchasesList) {

                BillingManager.this.purchases = purchasesList;
                AdManager.getInstance().skuDetails = BillingManager.this.purchases;
                AdManager.getInstance().billingClient = BillingManager.this.billingClient;
                AdManager.getInstance().purchases = AdManager.getInstance().billingClient.a("subs").a;

            }
        };
        l client = (l) billingClient;
        r result;
        if (!client.b()) {
            result = s.m;
        } else if (TextUtils.isEmpty("subs")) {
            d.a.a.b.a_2.c("BillingClient", "Please fix the input params. SKU type can't be empty.");
            result = s.f;
        } else {
            if (client.a(new f(client, "subs", skus, listener), 30000L, new g(client, listener)) != null) {
                return;
            }
            result = client.a();
        }
        listener.a(result, null);
    }

    @Override
    public void a(r billingResult, List<t> purchases) {
        Log.e("onPurchasesUpdated", billingResult.b);
        if (billingResult.a == 0 && purchases != null) {
            for (t purchase : purchases) {
                if (purchase.a() == 1) {
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        String purchaseToken = purchase.b();
                        d.a.a.a.a_2 params = new d.a.a.a.a_2(null);
                        params.a = null;
                        params.b = purchaseToken;
                        // Acknowledge the purchase; the outcome is reported to a(r)
                        l client = (l) billingClient;
                        if (!client.b()) {
                            a(s.m);
                        } else if (TextUtils.isEmpty(params.a())) {
                            d.a.a.b.a_2.c("BillingClient", "Please provide a valid purchase token.");
                            a(s.h);
                        } else if (!client.n) {
                            a(s.b);
                        } else if (client.a(new j(client, params, this), 30000L, new k(client, this)) == null) {
                            a(client.a());
                        }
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
        else if (billingResult.a == 1) {
            activity.showDialog(-1, 4, false, "Subscription");
        }
        else {
            activity.showDialog(-1, 5, false, "Something went wrong while processing your payment.");
        }
    }

    @Override
    public void a() {
        Log.e("onBillingDisconnected", "Disconnected");
    }

    @Override
    public void onResponse(JsonResponse response, RequestType requestType) {

    }

    @Override
    public void onFailure(Throwable t, RequestType requestType) {

    }
}
