// Stand-in for the billing library's proxy activity: it runs the store's checkout for the project's billing client.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;

import billing.BillingResults;

/**
 * Starts the store's checkout (the BUY_INTENT it is given) for a result, hands the store's answer to the
 * client's result_receiver and finishes.
 */
public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent checkout = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(checkout.getIntentSender(), 0, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            answer(BillingResults.INTERNAL_ERROR.responseCode, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle answer = data == null ? null : data.getExtras();
        answer(answer == null ? BillingResults.INTERNAL_ERROR.responseCode : answer.getInt("RESPONSE_CODE"), answer);
    }

    /** Hands the response code and the store's extras (its purchase, if any) to the client. */
    private void answer(int responseCode, Bundle extras) {
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        receiver.send(responseCode, extras);
        finish();
    }
}
