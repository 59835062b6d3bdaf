package billing.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import billing.BillingResult;
import billing.BillingResults;
import billing.Purchase;
import billing.PurchaseInfo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Logging and the reading and writing of the billing service's bundles. */
public final class BillingHelper {

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The bundle's RESPONSE_CODE; a bundle without one means OK, a missing bundle an error (6). */
    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "The store sent no answer.");
            return 6;
        }
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            return 0;
        }
        if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        }
        logWarn(tag, "The store's response code is not a number: " + responseCode);
        return 6;
    }

    /** The bundle's DEBUG_MESSAGE, or "" when it has none. */
    public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
        Object debugMessage = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        return debugMessage instanceof String ? (String) debugMessage : "";
    }

    /** The extra params of an acknowledge call. */
    public static Bundle buildExtraParams(PurchaseInfo purchase, String libraryVersion) {
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", libraryVersion);
        if (purchase.sku != null) {
            extraParams.putString("sku", purchase.sku);
        }
        return extraParams;
    }

    /** The response code and debug message that a store broadcast carries. */
    public static BillingResult getBillingResultFromIntent(Intent intent, String tag) {
        if (intent == null) {
            logWarn(tag, "The store's broadcast has no intent.");
            return BillingResults.INTERNAL_ERROR;
        }
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.responseCode = getResponseCodeFromBundle(intent.getExtras(), tag);
        builder.debugMessage = getDebugMessageFromBundle(intent.getExtras(), tag);
        return builder.build();
    }

    /**
     * The purchases a bundle lists (INAPP_PURCHASE_DATA_LIST), or the single one it holds
     * (INAPP_PURCHASE_DATA); null when it holds none or one can't be read.
     */
    public static List<Purchase> extractPurchases(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        List<String> purchaseJsons = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (purchaseJsons == null) {
            String purchaseJson = bundle.getString("INAPP_PURCHASE_DATA");
            if (purchaseJson == null) {
                logWarn("BillingHelper", "The store's answer holds no purchase.");
                return null;
            }
            purchaseJsons = new ArrayList<>();
            purchaseJsons.add(purchaseJson);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (String purchaseJson : purchaseJsons) {
            try {
                purchases.add(new Purchase(purchaseJson));
            } catch (JSONException e) {
                logWarn("BillingHelper", "A purchase from the store can't be read: " + e);
                return null;
            }
        }
        return purchases;
    }
}
