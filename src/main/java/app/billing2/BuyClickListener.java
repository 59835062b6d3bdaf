/*
 * Starts a purchase when a buy button in SkuAdapter's list is tapped. onClick reads the button's
 * tag as an index into the adapter's skuDetails and builds a BillingFlowParams holding that
 * SkuDetails in a, with every other field empty. It runs launchBillingFlow on the client shared
 * through AdManager, logs the result and dismisses the adapter's dialog. launchBillingFlow checks
 * the client and the parameters in a fixed order. It then requests a buy intent on a background
 * task with a 5000 ms limit and starts ProxyBillingActivity with it. Each failure is reported
 * through the client before being returned.
 */
package app.billing2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.ProxyBillingActivity;

import billing.BillingClient;
import billing.BillingFlowParams;
import billing.BillingResult;
import billing.BillingResults;
import billing.BuyIntentExtraParamsTask;
import billing.BuyIntentReplaceSkuTask;
import billing.BuyIntentTask;
import billing.SkuDetails;
import billing.util.BillingHelper;

import app.billing.BillingManager;
import app.util.AdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BuyClickListener implements View.OnClickListener {
    public final SkuAdapter adapter;

    public BuyClickListener(SkuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set in SkuAdapter.onBindViewHolder, so the buy button must
        // carry it as an Integer.
        int tag = (int) v.getTag();
        SkuDetails skuDetails = adapter.skuDetails.get(tag);
        BillingFlowParams flowParams = new BillingFlowParams();
        flowParams.a = skuDetails;
        // With b, c and f null, d false and e 0, launchBillingFlow sees no replaced sku and no
        // extra params. That skips the client.k check and, unless a reward token is present, the
        // client.l check.
        flowParams.b = null;
        flowParams.c = null;
        flowParams.d = false;
        flowParams.e = 0;
        flowParams.f = null;
        BillingClient billingClient = AdManager.getInstance().billingClient;
        Activity activity = adapter.activity;
        BillingResult responseCode = launchBillingFlow(billingClient, activity, flowParams);
        Log.e("ResponseCode", responseCode.debugMessage + "");
        Log.e("ResponseCode", responseCode.responseCode + "");
        // The dialog is dismissed whatever the result, even when the purchase screen has only just
        // been launched.
        adapter.dialog.dismiss();
    }//ending method onClick

    /*
     * Starts the purchase flow for the selected sku and returns the billing result.
     * Failures are also reported to the client's purchase listener.*/
    private BillingResult launchBillingFlow(BillingClient client, Activity activity, BillingFlowParams flowParams) {
        // Checks run in this order and stop at the first failure: client.b(), a null sku, a null
        // sku type, a "subs" type without client.j, a replaced sku without client.k, then extra
        // params or a reward token without client.l.
        if (!client.b()) {
            client.reportPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED);
            return BillingResults.SERVICE_DISCONNECTED;
        }
        SkuDetails skuDetails = flowParams.a;
        // A null skuDetails makes both sku and skuType null, so the sku check below returns
        // NULL_SKU before skuDetails is read again.
        String skuType = skuDetails == null ? null : skuDetails.b.optString("type");
        String sku = skuDetails == null ? null : skuDetails.a();
        boolean hasRewardToken = skuDetails != null && skuDetails.b.has("rewardToken");
        if (sku == null) {
            BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU can't be null.");
            client.reportPurchasesUpdated(BillingResults.NULL_SKU);
            return BillingResults.NULL_SKU;
        }
        if (skuType == null) {
            BillingHelper.logWarn("BillingClient", "Please fix the input params. SkuType can't be null.");
            client.reportPurchasesUpdated(BillingResults.NULL_SKU_TYPE);
            return BillingResults.NULL_SKU_TYPE;
        }
        if (skuType.equals("subs") && !client.j) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
            client.reportPurchasesUpdated(BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED);
            return BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
        }
        boolean replacesSku = flowParams.b != null;
        if (replacesSku && !client.k) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
            client.reportPurchasesUpdated(BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED);
            return BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
        }
        // Any non-default optional field counts as an extra param. With the values onClick sets,
        // only a rewardToken key in skuDetails.b can make this check apply.
        boolean hasExtraParams = flowParams.d || flowParams.c != null || flowParams.f != null || flowParams.e != 0;
        if ((hasExtraParams || hasRewardToken) && !client.l) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
            client.reportPurchasesUpdated(BillingResults.EXTRA_PARAMS_NOT_SUPPORTED);
            return BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
        }
        BillingHelper.logVerbose("BillingClient", "Constructing buy intent for " + sku + ", item type: " + skuType);
        Future future;
        // With client.l the request carries an extras bundle; otherwise it uses the plain request,
        // or BuyIntentReplaceSkuTask when a sku is replaced.
        if (client.l) {
            // Requires both client.n and client.p.
            boolean pendingPurchasesEnabled = client.n && client.p;
            Bundle extraParams = new Bundle();
            extraParams.putString("playBillingLibraryVersion", client.libraryVersion);
            if (flowParams.c() != 0) {
                extraParams.putInt("prorationMode", flowParams.c());
            }
            if (!TextUtils.isEmpty(flowParams.a())) {
                extraParams.putString("accountId", flowParams.a());
            }
            if (flowParams.d()) {
                extraParams.putBoolean("vr", true);
            }
            if (!TextUtils.isEmpty(flowParams.b)) {
                extraParams.putStringArrayList("skusToReplace",
                        new ArrayList<>(Arrays.asList(new String[]{flowParams.b})));
            }
            if (!TextUtils.isEmpty(flowParams.b())) {
                extraParams.putString("developerId", flowParams.b());
            }
            if (pendingPurchasesEnabled) {
                extraParams.putBoolean("enablePendingPurchases", true);
            }
            // skuDetails cannot be null here, because a null one stops at the sku check.
            if (!skuDetails.b().isEmpty()) {
                extraParams.putString("skuDetailsToken", skuDetails.b());
            }
            if (hasRewardToken) {
                extraParams.putString("rewardToken", skuDetails.b.optString("rewardToken"));
                if (client.f != 0) {
                    extraParams.putInt("childDirected", client.f);
                }
                if (client.g != 0) {
                    extraParams.putInt("underAgeOfConsent", client.g);
                }
            }
            // The task's API version is 9 when client.n is set, otherwise 7 when flowParams.d() is
            // true, otherwise 6. Example: with client.n false and d() false, version 6 is used.
            int apiVersion = client.n ? 9 : flowParams.d() ? 7 : 6;
            future = client.executeAsync(new BuyIntentExtraParamsTask(client, apiVersion, sku, skuType, extraParams), 5000L, null);
        } else {
            future = client.executeAsync(replacesSku ? new BuyIntentReplaceSkuTask(client, flowParams, sku) : new BuyIntentTask(client, sku, skuType), 5000L, null);
        }
        try {
            // Waits up to 5000 ms for the buy intent bundle, matching the timeout given to
            // executeAsync. Running out of time throws TimeoutException, caught below.
            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
            int responseCode = BillingHelper.getResponseCodeFromBundle(buyIntentBundle, "BillingClient");
            String debugMessage = BillingHelper.getDebugMessageFromBundle(buyIntentBundle, "BillingClient");
            // A nonzero code becomes a BillingResult carrying the service's code and debug
            // message. The listener is cast to BillingManager before it is notified.
            if (responseCode != 0) {
                BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                BillingResult.Builder resultBuilder = BillingResult.newBuilder();
                resultBuilder.responseCode = responseCode;
                resultBuilder.debugMessage = debugMessage;
                BillingResult result = resultBuilder.build();
                ((BillingManager) client.broadcastManager.getListener()).onPurchasesUpdated(result, null);
                return result;
            }
            // ProxyBillingActivity launches the buy intent and reports through result_receiver, so
            // BillingResults.OK only means the flow started.
            Intent intent = new Intent(activity, ProxyBillingActivity.class);
            intent.putExtra("result_receiver", client.resultReceiver);
            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
            activity.startActivity(intent);
        } catch (TimeoutException | CancellationException e) {
            BillingHelper.logWarn("BillingClient",
                    "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
            client.reportPurchasesUpdated(BillingResults.SERVICE_TIMEOUT);
            return BillingResults.SERVICE_TIMEOUT;
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient",
                    "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
            client.reportPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED);
            return BillingResults.SERVICE_DISCONNECTED;
        }
        return BillingResults.OK;
    }
}//ending class
