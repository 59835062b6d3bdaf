/*
 * Base activity for screens that show fragments, SubscriptionDialog instances and a native ad.
 * onCreate sets up analytics, a BillingManager, the Audience Network SDK and the navigation bar
 * colour, then starts a native ad load. NativeAdCallback later calls populateNativeAd, which
 * builds the ad views inside adHolder. Fragments go through showDialog or showFragment, which
 * share the fragmentManager and fragmentTransaction fields filled by initFragments.
 * currentFragment records the last fragment added so the next one can hide it. The other methods
 * are small helpers for subclasses.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnerex.trenzvd.R;

import app.billing.BillingManager;
import app.event.ActionMarker;
import app.event.EventMarker;
import app.feed.SubscriptionDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class AppActivity extends AppCompatActivity implements EventMarker, ActionMarker {
    /**
     * The last fragment added by showFragment. It is hidden, not removed, when the next one is
     * added, so earlier fragments keep their state.
     */
    public Fragment currentFragment = null;
    /**
     * The ad currently loading or shown. NativeAdCallback populates the view only when the loaded
     * ad is this same object.
     */
    public NativeAd nativeAd;
    public NativeAdLayout nativeAdLayout;
    public LinearLayout adLayout;
    public FrameLayout adHolder;
    /**
     * Log tag, also read by NativeAdCallback.
     */
    public final String tag = AppActivity.class.getSimpleName();
    public FragmentManager fragmentManager;
    /**
     * Holds the transaction for the next showFragment call. It comes from initFragments, and
     * because a transaction can be committed only once, initFragments must run again before each
     * later show.
     */
    public FragmentTransaction fragmentTransaction;
    public FirebaseAnalytics analytics;
/*
* Show a fragment, or a dialog fragment on its own
*
* @param fragmentContainerId the container id
* @param fragment which fragment to be shown
* @param addToBackground whether the fragment is to be added to the backstack
*
* */

    public void showFragment(int fragmentContainerId, Fragment fragment, boolean addToBackground) {
        // Dialog fragments skip the shared transaction and show themselves; any DialogFragment that is
        // not a SubscriptionDialog fails the cast, the exception is only printed, and nothing is
        // shown.
        if (fragment instanceof DialogFragment) {
            try {
                ((SubscriptionDialog) fragment).showDialog(fragmentManager, fragment.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // The previous fragment is hidden inside the same transaction, so the hide and the add
        // take effect together.
        if (currentFragment != null)
            fragmentTransaction.hide(currentFragment);
        fragmentTransaction.add(fragmentContainerId, fragment, fragment.getTag());
        if (addToBackground) {
            // Mark the transaction to be added to the back stack under the fragment's tag
            // A record that disallows back stack entries throws here rather than quietly ignoring
            // addToBackground.
            if (!fragmentTransaction.isAddToBackStackAllowed()) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            fragmentTransaction.addToBackStack(fragment.getTag());
        }
        // commit() schedules the transaction to run later rather than at once. It throws if the
        // activity's state has already been saved.
        fragmentTransaction.commit();
        currentFragment = fragment;
    }

    public void loadNativeAd() {
        // Inflated with no parent, so the holder appears on screen only once a caller gets it
        // through getAdHolder and attaches it.
        adHolder = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_holder, null);
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        // Loading is asynchronous. The callback holds this activity and fills adHolder when the ad
        // arrives.
        nativeAd.setAdListener(new NativeAdCallback(this));
        nativeAd.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        BillingManager billingManager=new BillingManager(this);
        // The SDK is initialized before loadNativeAd creates the first NativeAd.
        AudienceNetworkAds.initialize(this);
        SharedPreferences preferences=getSharedPreferences("MT_SHARED_PREFERENCE_NAME",Context.MODE_PRIVATE);
        // setNavigationBarColor exists only from API 21 (LOLLIPOP), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        loadNativeAd();
    }

    /**
     * Builds a SubscriptionDialog for dialogType 1 to 6 and passes it to showFragment, which hands
     * it to the dialog's own showDialog. Example: showDialog(id, 3, false, "Try again") gives a
     * dialog whose arguments hold dialogType 3 and mesg "Try again". For these types object must
     * be a String or null, or the cast throws.
     */
    public Fragment showDialog(int containerId, int dialogType, boolean addToBack, Object object) {
        // Opens a new transaction, so this call does not reuse one that was already committed.
        initFragments();
        Fragment fragment = null;
        switch (dialogType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                String message = (String) object;
                SubscriptionDialog dialog = new SubscriptionDialog();
                Bundle arguments = new Bundle(2);
                arguments.putInt("dialogType", dialogType);
                arguments.putString("mesg", message);
                dialog.setArguments(arguments);
                fragment = dialog;
                break;
            }
        }
        showFragment(containerId, fragment, addToBack);
        return fragment;

    }

    public float dpToPx(float dp) {
        // Scales by densityDpi / 160. On a 480 dpi screen, 8 dp gives 8 * 3 = 24 px.
        return dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds the ad view inside adHolder: first the outer container, then the ad layout inside it,
     * then the ad text, then click registration. adHolder must already exist from loadNativeAd.
     */
    public final void populateNativeAd(NativeAd ad) {
        // Unregister any views previously bound to the ad
        ad.unregisterView();
        // Add the Native Ad to the holder view
        View adView = getLayoutInflater().inflate(R.layout.native_ad_container, null);
        adHolder.addView(adView);
        nativeAdLayout = (NativeAdLayout) adView.findViewById(R.id.native_ad_container);
        // Set the Layout Style
        LayoutInflater inflater = LayoutInflater.from(this);
        // nativeAdLayout is given as parent only for layout params. attachToRoot is false, so the
        // view is added explicitly on the next line.
        adLayout = (LinearLayout) inflater.inflate(R.layout.facebook_native_ads_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adLayout);
        // Add the AdOptionsView
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, nativeAdLayout);
        // Cleared first so the AdOptionsView is the container's only child.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Create native UI using the ad metadata.
        AdIconView adIconView = (AdIconView) adLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button go in the clickable list. The media and
        // icon views are passed to the registration call separately.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(adLayout, nativeAdMedia, adIconView, clickableViews);

    }

    public void animate(final View view) {
        // Scales between 30% and 50% around a point at the horizontal centre and 45% of the
        // height. REVERSE with infinite repeats (-1) makes it pulse back and forth, 300 ms each
        // way, until cleared.
        Animation animation = new ScaleAnimation(0.3f, 0.5f, 0.3f, 0.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .45f);

        animation.setDuration(300);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.setAnimation(animation);
    }

    /*
     * disable the view*/
    public final void disableView(View v) {
        v.setEnabled(false);
    }

    /*
     * enable the view*/
    public final void enableView(View v) {
        v.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Logs the trim level at error priority, then requests finalization and garbage
        // collection, which the runtime treats as hints.
        Log.e("TRIM", level + "");
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Does nothing here; VideoTabActivity overrides it.
     */
    public void dismissLoading() {}

    public FrameLayout getAdHolder() {
        return adHolder;
    }

    public Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports connected. getActiveNetworkInfo
        // returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Must run before showFragment. Each call opens a fresh transaction that showFragment later
     * commits.
     */
    public void initFragments() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the focused view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

}//ending class
