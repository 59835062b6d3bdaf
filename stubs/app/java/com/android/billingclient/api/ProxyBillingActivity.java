// Stand-in: a small working replacement of the billing library's proxy activity for the purchase flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Launches the store's BUY_INTENT for a result and hands that result (its response code and its
 * extras) to the client's result_receiver, then finishes.
 */
public class ProxyBillingActivity extends Activity {
    private static final int REQUEST_CODE_BUY = 100;

    private ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = getIntent().getParcelableExtra("result_receiver");
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.w("ProxyBillingActivity", "Got exception while trying to start a purchase flow: " + e);
            resultReceiver.send(6, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_BUY) {
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        int responseCode = extras == null ? 6 : extras.getInt("RESPONSE_CODE", 0);
        if (resultCode != RESULT_OK || responseCode != 0) {
            Log.w("ProxyBillingActivity", "Activity finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode);
        }
        resultReceiver.send(responseCode, extras);
        finish();
    }
}
