/*
 * Receives the native ad's load events for an AppActivity, logs each under the activity's tag, and
 * hands a successfully loaded ad to populateNativeAd.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class NativeAdCallback implements NativeAdListener {
    /**
     * Supplies the log tag and the nativeAd field that onAdLoaded compares against, and fills its
     * ad views.
     */
    public final AppActivity activity;

    public NativeAdCallback(AppActivity context) {
        this.activity = context;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.e(activity.tag, "Native ad finished downloading all assets.");
    }
        /*
     * On Loaded callback.*/
    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(activity.tag, "Native ad is loaded and ready to be displayed!");
        /*
         * Ignore callbacks for an ad other than the current one.*/
        if (activity.nativeAd == null || activity.nativeAd != ad)
            return;
        //Populate the native ad.
        activity.populateNativeAd(activity.nativeAd);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A failed load is only logged, so adHolder gets no ad views.
        Log.e(activity.tag, "Native ad failed to load: " + adError.getErrorMessage());
    }

    /*
     * On Ad clicked callback.*/
    @Override
    public void onAdClicked(Ad ad) {
        Log.d(activity.tag, "Native ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(activity.tag, "Native ad impression logged!");
    }
}//ending class
