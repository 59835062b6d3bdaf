/*
 * Runs the app from splash to home and through its six feed pages under Robolectric, with the
 * app's HTTP traffic sent through the proxy port that Device.PORT names. Answers arrive on the
 * app's own HTTP threads, so waitFor alternates between draining the main looper and sleeping in
 * real time until a condition holds or 20 seconds pass. home() and pages() wait until the tab
 * pager has an adapter and each page's list has rows; the tests then read titles, durations, links
 * and dialog messages from those views. offline() points the proxy at a closed port so that
 * requests fail, and online() undoes this after every test.
 */
package app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.ExoPlayerActivityNew;
import com.pelnerex.trenzvd.activity.SplashActivity;
import com.pelnerex.trenzvd.activity.VideoTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.event.RequestType;
import app.event.ServiceCallback;
import app.feed.FeaturedFragment;
import app.model.JsonResponse;
import app.util.AppConfig;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash to home, the feeds, more pages and opening a video. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Base of the thumbnail and media links in the server's answers; the tests compare whole links
     * against it.
     */
    private static final String SERVER = "http://127.0.0.1:18089/";

    @Before
    public void setUp() {
        Device.boot();
        // Cleared so that each test's home screen finds its country anew rather than reusing one
        // kept from an earlier test.
        AppConfig.location = null;
    }

    /** Offline: every request, the server's too, goes to a closed proxy port. */
    static void offline(boolean off) {
        // Java's default nonProxyHosts exempts local hosts, so emptying it sends even local
        // requests to the proxy, where port 1 refuses them.
        if (off) {
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("http.proxyPort", "1");
        } else {
            // Restores the default exemptions and sends requests through Device.PORT again.
            System.clearProperty("http.nonProxyHosts");
            System.setProperty("http.proxyPort", String.valueOf(Device.PORT));
        }
    }

    /**
     * Runs after every test, so an offline test cannot leave the next one without a network.
     */
    @After
    public void online() {
        offline(false);
    }

    /** Runs the main looper, letting the app's HTTP threads answer, until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time because the answers come from real threads; idle()
        // runs only the tasks already due and never advances the looper clock, so posted delays do
        // not elapse here.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static VideoTabActivity home() throws InterruptedException {
        VideoTabActivity home = Robolectric.buildActivity(VideoTabActivity.class).setup().get();
        // The pager gets its adapter only once the tabs are built, and that follows the location
        // lookup.
        waitFor("the six tabs", () -> pager(home).getAdapter() != null);
        return home;
    }

    private static ViewPager pager(VideoTabActivity home) {
        return home.findViewById(R.id.viewpager);
    }

    private static FeaturedFragment featured(VideoTabActivity home) throws InterruptedException {
        // getPage(0) is the fragment the adapter made for the first tab; its list fills once the
        // first feed page answers.
        FeaturedFragment featured = (FeaturedFragment) ((FragmentPagerItemAdapter) pager(home).getAdapter()).getPage(0);
        waitFor("the Featured list", () -> featured.recyclerView.getChildCount() > 0);
        return featured;
    }

    /** The six pages, each once its list has loaded. */
    private static androidx.fragment.app.Fragment[] pages(VideoTabActivity home) throws InterruptedException {
        androidx.fragment.app.Fragment[] pages = new androidx.fragment.app.Fragment[6];
        for (int i = 0; i < 6; i++) {
            androidx.fragment.app.Fragment page = ((FragmentPagerItemAdapter) pager(home).getAdapter()).getPage(i);
            // page.getView() stays null until the pager creates that page's view, so it is checked
            // before the list is read.
            waitFor("page " + i, () -> page.getView() != null && list(page).getChildCount() > 0);
            pages[i] = page;
        }
        return pages;
    }

    private static androidx.recyclerview.widget.RecyclerView list(androidx.fragment.app.Fragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Scans every dialog shown so far for one still showing the preparing message; the offline
     * test uses it to wait until the spinner has closed.
     */
    static boolean preparingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.mesg);
            if (dialog.isShowing() && "Preparing video views...".contentEquals(message.getText())) {
                return true;
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        // Takes the most recently shown dialog and asserts that it is still up, so a call made
        // right after an error reads that error's text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.mesg)).getText().toString();
    }

    @Test
    public void splashTypesTheNameThenOpensHomeWhichBuildsTabsForTheLocatedCountry() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());
        TextView name = splash.findViewById(R.id.app_name_text);
        // At 30 ms a letter, 100 ms gives about three letters, some but not all of the name.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The name is typed letter by letter, one every 30 ms.
        assertTrue(name.getText().length() > 0 && name.getText().length() < "TrenzVD".length());
        // By 3.9 s in total the name is complete, yet no activity has started; 100 ms later the
        // splash is finishing and has started home.
        shadowOf(Looper.getMainLooper()).idleFor(3800, TimeUnit.MILLISECONDS);
        assertEquals("TrenzVD", name.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VideoTabActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent, so home runs with whatever the splash passed to it.
        VideoTabActivity home = Robolectric.buildActivity(VideoTabActivity.class, next).setup().get();
        waitFor("the six tabs", () -> pager(home).getAdapter() != null);
        // The loading dialog (type 1) told of the second step once the IP lookup had answered.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Getting video feeds for you ", ((TextView) loading.findViewById(R.id.mesg)).getText().toString());
        // 127.0.0.1, the address the IP lookup reports, lies in the stand-in's range for India.
        assertEquals("IN", AppConfig.location.getCountryCode());
        // The second tab names the located country, so a country code of IN gives Viral in India.
        String[] titles = {"Featured", "Viral in India", "News", "Sports", "Entertainment", "Music"};
        assertEquals(titles.length, pager(home).getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager(home).getAdapter().getPageTitle(i).toString());
        }
        // The app title is read from the action bar's custom view.
        View bar = home.getSupportActionBar().getCustomView();
        assertEquals("TrenzVD", text(bar, R.id.title));
    }

    @Test
    public void featuredListsPageOneOfItsTagWithDurationsInMinutesAndSeconds() throws Exception {
        VideoTabActivity home = home();
        FeaturedFragment featured = featured(home);
        // Page one of Featured's tag holds five items.
        assertEquals(5, featured.feedItems.size());
        View first = featured.recyclerView.getChildAt(0);
        assertEquals("Sunrise over the harbour", text(first, R.id.movie_name));
        // Durations show as minutes and two-digit seconds, as in 2:05 here and 12:34 on the next
        // row.
        assertEquals("2:05", text(first, R.id.duration));
        assertEquals("A calm time-lapse of the harbour waking up, from first light to the morning ferries.",
                text(first, R.id.expandable_text));
        assertEquals("12:34", text(featured.recyclerView.getChildAt(1), R.id.duration));
        // Thumbnail links are the server base followed by the path the answer gives.
        assertEquals(SERVER + "thumb/ft1.png", featured.feedItems.get(0).getExtraLargeImage());
        // Featured's first page closes the home screen's loading dialog.
        assertNull(home.loadingDialog);
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() throws Exception {
        VideoTabActivity home = home();
        FeaturedFragment featured = featured(home);
        // pageIndex is the last page asked for; scrolling past the last row asks for page 2 at
        // once, before its answer arrives.
        assertEquals(1, featured.pageIndex);
        featured.recyclerView.scrollBy(0, 100_000);
        assertEquals(2, featured.pageIndex);
        // Page two's items are appended to page one's five, making eight in all.
        waitFor("page 2", () -> featured.feedItems.size() == 8);
        assertEquals("Mountain train ride", featured.feedItems.get(3).getTitle());
        assertEquals("Old town walking guide", featured.feedItems.get(5).getTitle());
        assertEquals(8, featured.recyclerView.getAdapter().getItemCount());
        // contains searches the whole window's view tree for the loading-more text.
        assertTrue(contains(home.getWindow().getDecorView(), "Dear User, Loading more movies...."));
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tappingARowOpensThePlayerWithThatVideosLink() throws Exception {
        VideoTabActivity home = home();
        FeaturedFragment featured = featured(home);
        // Tapping the second row shows the preparing dialog, asks the server for that video's
        // link, and starts the player when the link arrives.
        featured.recyclerView.getChildAt(1).performClick();
        assertEquals("Preparing video views...", featured.progressDialog.getArguments().getString("mesg"));
        waitFor("the player to open", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoPlayerActivityNew.class.getName(), player.getComponent().getClassName());
        // videoUrl comes from the link answer, while the id, title, description and thumbnail
        // match the tapped item, and related_vid is the tab's title.
        assertEquals(SERVER + "media/ft2.wav", player.getStringExtra("videoUrl"));
        assertEquals("ft2", player.getStringExtra("video_id"));
        assertEquals("Street food tour", player.getStringExtra("videoTitle"));
        assertEquals(featured.feedItems.get(1).getDescription(), player.getStringExtra("video_desc"));
        assertEquals(SERVER + "thumb/ft2.png", player.getStringExtra("video_thumbnail"));
        assertEquals("Featured", player.getStringExtra("related_vid"));
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheUnknownErrorOrTheInternetText() throws Exception {
        VideoTabActivity home = home();
        FeaturedFragment featured = featured(home);
        JsonResponse page = new JsonResponse();
        // An HTML body cannot be parsed as JSON.
        page.setServiceResponse("<html>Service unavailable</html>");
        // Calling onResponse directly hands the fragment an answer without a request; with the
        // network up, an unreadable feed gives unknown_error.
        featured.onResponse(page, RequestType.JUST_IN_VIDEO_FEED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.unknown_error), dialogMessage());

        // With no active network the same answer gives the internet text instead, and the list
        // keeps its five items.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        featured.onResponse(page, RequestType.JUST_IN_VIDEO_FEED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.internet), dialogMessage());
        assertEquals(5, featured.feedItems.size());
        // An unreadable answer for a video's link tells the same on every page.
        for (androidx.fragment.app.Fragment each : pages(home)) {
            ((ServiceCallback) each).onResponse(page, RequestType.JUST_IN_VIDEO_DOWNLOAD);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(home.getString(R.string.internet), dialogMessage());
        }
    }

    @Test
    public void offlineAFailedRequestClosesItsSpinnerAndTellsTheUser() throws Exception {
        offline(true);
        // Built while offline, the home's first request fails, its loading dialog goes, and the
        // pager never gets an adapter.
        VideoTabActivity lost = Robolectric.buildActivity(VideoTabActivity.class).setup().get();
        waitFor("the home's error", () -> lost.loadingDialog == null
                && ShadowDialog.getLatestDialog() != null && lost.getString(R.string.unknown_error).equals(dialogMessage()));
        assertNull(pager(lost).getAdapter());

        offline(false);
        VideoTabActivity home = home();
        androidx.fragment.app.Fragment[] pages = pages(home);
        // The pages loaded while online, so going offline now makes only each tapped row's link
        // request fail.
        offline(true);
        for (androidx.fragment.app.Fragment page : pages) {
            list(page).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each page must close its preparing dialog and show unknown_error before the next row
            // is tapped.
            waitFor("the link's error", () -> !preparingShown() && home.getString(R.string.unknown_error).equals(dialogMessage()));
        }
    }

    @Test
    public void stoppedAndStartedAgainOrRestoredBeforeTheLocationEveryPageHoldsOnePageOneAndOneBanner() throws Exception {
        ActivityController<VideoTabActivity> controller = Robolectric.buildActivity(VideoTabActivity.class).setup();
        waitFor("the six tabs", () -> pager(controller.get()).getAdapter() != null);
        androidx.fragment.app.Fragment[] pages = pages(controller.get());
        int[] counts = new int[6];
        for (int i = 0; i < 6; i++) {
            counts[i] = list(pages[i]).getAdapter().getItemCount();
        }
        // The whole stop and start cycle runs on the same activity and fragments, so the counts
        // taken above still apply.
        controller.pause().stop().restart().start().resume();
        // The second and a half of real time lets any request the restart sends come back and show
        // up in the counts below.
        long settled = System.currentTimeMillis() + 1500;
        waitFor("a second and a half", () -> System.currentTimeMillis() > settled);
        for (int i = 0; i < 6; i++) {
            assertEquals(counts[i], list(pages[i]).getAdapter().getItemCount());
            // Exactly one banner in each page's ad container, not one more for each start.
            assertEquals(1, ((android.view.ViewGroup) pages[i].getView().findViewById(R.id.ad_view_container)).getChildCount());
        }

        // Restored before its location is known again, Featured still asks for its page.
        AppConfig.location = null;
        // recreate builds a new activity that restores its fragments, so Featured is a new
        // instance that must be found in the fragment manager.
        controller.recreate();
        FeaturedFragment restored = (FeaturedFragment) controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(each -> each instanceof FeaturedFragment).findFirst().get();
        waitFor("the restored Featured list", () -> restored.feedItems.size() == 5);
        // The restored Featured page's first answer also closes the new activity's loading dialog.
        assertNull(controller.get().loadingDialog);
    }
}
