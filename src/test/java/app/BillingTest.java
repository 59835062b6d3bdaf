/*
 * Drives the app's subscription screens under Robolectric: each test opens the home activity,
 * waits for its billing client to read the offers into AdManager, and then walks the dialogs by
 * type from the options-menu bulb. buyFirst plays the purchase round trip by hand. It builds
 * ProxyBillingActivity from the intent the Buy tap started, then builds the store's Checkout
 * activity, and feeds the checkout's result back to the proxy. Each outcome is read from which
 * SubscriptionDialog type is showing afterwards: 4 for the plain store's checkout, 5 once the
 * store is uninstalled, and 6 for a paid checkout.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.SplashActivity;
import com.pelnerex.trenzvd.activity.VideoTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.feed.SubscriptionDialog;
import app.util.AdManager;
import billing.Purchase;
import standin.Device;
import standin.StoreService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offers from the store, the purchase flow and its outcomes (dialogs 3 to 6). */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** A store whose checkout is paid. */
    public static class PaidStore extends StoreService {
        /**
         * With paid() returning true, the paid-purchase test's checkout ends in dialog 6 rather
         * than the dialog 4 that the plain store's checkout leads to in the first test.
         */
        @Override
        protected boolean paid() {
            return true;
        }

        /**
         * Installs this subclass in the application; the paid test calls it before home() so that
         * the billing client created there talks to this store.
         */
        static void put() {
            install(RuntimeEnvironment.getApplication(), PaidStore.class);
        }
    }

    /**
     * Every test starts from Device.boot(); the tests below expect a store to be present unless
     * they uninstall it.
     */
    @Before
    public void setUp() {
        Device.boot();
    }

    /**
     * AdManager.getInstance() hands out a shared instance, so offers or an owned purchase left by
     * one test would otherwise reach the next; the paid test's purchase would turn ads off in the
     * others.
     */
    @After
    public void tearDown() {
        // The app's process ends with the test.
        AdManager.getInstance().skuDetails = null;
        AdManager.getInstance().purchases = null;
    }

    /**
     * Advances the main looper's clock by ms, running the tasks that are posted or delayed up to
     * then; threads other than main are not run by it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the main thread and the billing client's threads run until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms looper time plus 10 ms of real sleep, about five seconds of
        // each; the sleep gives the billing client's own threads real time, which idling alone
        // does not. If the condition is still false after the last round, the assert fails the
        // test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the home screen and waits until its billing client has read the offers. */
    private static VideoTabActivity home() throws InterruptedException {
        // Cleared first so that the wait ends only on offers read by this activity's client, not
        // on ones left by an earlier call, such as the one before the restart in the paid test.
        AdManager.getInstance().skuDetails = null;
        VideoTabActivity home = Robolectric.buildActivity(VideoTabActivity.class).setup().get();
        await(() -> AdManager.getInstance().skuDetails != null);
        return home;
    }

    /** The shown SubscriptionDialog of the type, or null. */
    private static SubscriptionDialog dialog(VideoTabActivity home, int type) {
        // Gives the fragment manager 100 ms of looper time so that a dialog committed by the last
        // click or result is attached before the scan.
        idle(100);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Requiring a Dialog that exists and is showing lets assertNull pass for a fragment
            // that is still in the manager but no longer shown.
            if (fragment instanceof SubscriptionDialog && ((SubscriptionDialog) fragment).dialogType == type
                    && ((SubscriptionDialog) fragment).getDialog() != null && ((SubscriptionDialog) fragment).getDialog().isShowing()) {
                return (SubscriptionDialog) fragment;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The bulb opens dialog 2; closing it opens dialog 3. */
    private static SubscriptionDialog offers(VideoTabActivity home) {
        // The bulb is the action view of the action_show_ad menu item, so the click goes to that
        // view itself.
        shadowOf(home).getOptionsMenu().findItem(R.id.action_show_ad).getActionView().performClick();
        SubscriptionDialog ad = dialog(home, 2);
        // When dialog 2 is not found, nothing is cancelled and the method goes straight to looking
        // for dialog 3.
        if (ad != null) {
            ad.getDialog().cancel();
        }
        return dialog(home, 3);
    }

    /** Taps Buy on the first offer and runs the purchase flow it starts: ProxyBillingActivity, the store's checkout. */
    private static void buyFirst(VideoTabActivity home, SubscriptionDialog offers) {
        RecyclerView list = offers.dialogView.findViewById(R.id.sales_option);
        // Clearing the queue means getNextStartedActivity below sees only what the Buy tap
        // started.
        shadowOf(home).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.buy_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // No started activity means the flow stopped before the proxy; the caller then reads
        // whatever dialog resulted, as the no-store test does with dialog 5.
        if (started == null) {
            return;
        }
        assertEquals(ProxyBillingActivity.class.getName(), started.getComponent().getClassName());
        Activity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
        // The proxy launches the checkout through an IntentSender; its request code is kept so
        // that the result is delivered as the answer to that same request.
        ShadowActivity.IntentSenderRequest request = shadowOf(proxy).getLastIntentSenderRequest();
        Intent checkoutIntent = shadowOf(proxy).getNextStartedActivity();
        // Robolectric does not run started activities, so the checkout is built here from the
        // proxy's intent; finishing during setup shows it has already set its result.
        Activity checkout = Robolectric.buildActivity(StoreService.Checkout.class, checkoutIntent).setup().get();
        assertTrue(checkout.isFinishing());
        // Delivers the checkout's result code and intent to the proxy, which must finish once it
        // has handled them.
        shadowOf(proxy).callOnActivityResult(request.requestCode, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void offersListedBuyCancelledShowsDialog4WhoseRetryListsThemAgain() throws Exception {
        VideoTabActivity home = home();
        assertTrue(AdManager.getInstance().isAdsEnabled());
        SubscriptionDialog offers = offers(home);
        RecyclerView list = offers.dialogView.findViewById(R.id.sales_option);
        // One row per offer the store lists, in the order the titles and prices below check.
        assertEquals(3, list.getChildCount());
        String[] titles = {"No ads for 1 month", "No ads for 6 months", "No ads for 1 year"};
        String[] prices = {"USD 0.99", "USD 4.99", "USD 8.99"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.sale_title));
            assertEquals(prices[i], text(list.getChildAt(i), R.id.buy_button));
        }

        // The plain store's checkout does not pay, so dialog 3 closes and dialog 4 shows its
        // cancel layout while ads stay enabled.
        buyFirst(home, offers);
        assertNull(dialog(home, 3));
        SubscriptionDialog cancelled = dialog(home, 4);
        assertTrue(cancelled.dialogView.findViewById(R.id.user_cancel_layout).isShown());
        assertTrue(AdManager.getInstance().isAdsEnabled());

        // Retry closes dialog 4 and reopens dialog 3 with its three rows again.
        cancelled.dialogView.findViewById(R.id.user_retry).performClick();
        assertNull(dialog(home, 4));
        assertEquals(3, ((RecyclerView) dialog(home, 3).dialogView.findViewById(R.id.sales_option)).getChildCount());
    }

    @Test
    public void buyWithNoStoreOnTheDeviceShowsDialog5WithItsMessage() throws Exception {
        VideoTabActivity home = home();
        SubscriptionDialog offers = offers(home);
        // Uninstalled after the offers were read, so listing worked and only the purchase finds no
        // store.
        StoreService.uninstall(RuntimeEnvironment.getApplication());

        buyFirst(home, offers);
        SubscriptionDialog failed = dialog(home, 5);
        assertEquals("Something went wrong while processing your payment.", text(failed.dialogView, R.id.user_cancel_text));
    }

    @Test
    public void paidPurchaseIsAcknowledgedShowsDialog6AndTurnsAdsOff() throws Exception {
        PaidStore.put();
        VideoTabActivity home = home();
        buyFirst(home, offers(home));

        SubscriptionDialog bought = dialog(home, 6);
        assertEquals("Subscription Confirmation", text(bought.dialogView, R.id.user_cancel_title));
        assertTrue(text(bought.dialogView, R.id.user_cancel_text).contains("Ads will not appear for 1 Month"));
        // The acknowledgement finishes on the billing client's threads after dialog 6 is up, so
        // this polls until the first purchase read back has the monthly sku and acknowledged set
        // to true.
        await(() -> {
            Purchase owned = AdManager.getInstance().billingClient.a("subs").a.get(0);
            return owned.c().equals("subs1.one.month.no.ads") && owned.c.optBoolean("acknowledged");
        });

        // The button in dialog 6 restarts the app from SplashActivity; a fresh home() then shows
        // the purchase's effect.
        shadowOf(home).clearNextStartedActivities();
        bought.dialogView.findViewById(R.id.user_retry).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The new client reads the purchase, so ads are off and dialog 3 shows the
        // already-subscribed view instead of the offer list.
        VideoTabActivity restarted = home();
        assertFalse(AdManager.getInstance().isAdsEnabled());
        SubscriptionDialog offers = offers(restarted);
        assertTrue(offers.dialogView.findViewById(R.id.already_subs).isShown());
        assertFalse(offers.dialogView.findViewById(R.id.sales_option).isShown());
    }
}
