/*
 * Drives the player activity and the favourites screen under Robolectric, against media served
 * from a local address and from the intent a feed row would build. Each test starts activities
 * through player() or screen(), which record their controllers so tearDown can take every one
 * down; tearDown also switches FeedTest's offline mode back off. Asynchronous work such as the
 * related list, playback and the end-of-video countdown is awaited with waitFor. waitFor steps the
 * main looper's clock and sleeps briefly between checks, within a one-minute wall-clock limit.
 * setUp fills AppConfig.location before any player opens, as the home screen would.
 */
package app;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.ExoPlayerActivityNew;
import com.pelnerex.trenzvd.activity.FavoriteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.event.RequestType;
import app.model.JsonResponse;
import app.model.LocationResponse;
import app.model.VideoItem;
import app.util.AppConfig;
import app.util.FavoritesDbHelper;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player, its heart and the favourites screen, each from the screen it starts on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Base address of the local media server. Media files are named by video id plus an extension,
     * as the url check in the more-videos test shows.
     */
    private static final String MEDIA = "http://127.0.0.1:18089/media/";
    /**
     * Every controller started in a test, in start order. Without this list the activities would
     * stay resumed after the test ends.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test, ahead of the location set below.
        Device.boot();
        // The home screen stores the location it looked up before any video opens.
        LocationResponse location = new LocationResponse();
        location.country = "India";
        location.countryCode = "IN";
        location.city = "Delhi";
        // AppConfig.location is static, so it carries across tests. Setting it here every time
        // keeps each test on the same Delhi, India location.
        AppConfig.location = location;
    }

    @After
    public void tearDown() {
        // A test that turned offline mode on would otherwise leave it on for the next test.
        FeedTest.offline(false);
        for (ActivityController<?> controller : started) {
            // Takes each recorded activity through the rest of its lifecycle.
            controller.pause().stop().destroy();
        }
    }

    /** The intent the feeds build when a row's link comes back. */
    private static Intent feedIntent(String id, String title, String url) {
        // Carries the url, id, title, a verified flag, a description built from the title, the
        // related tag "Featured" and a thumbnail under the same local host. The no-related-video
        // test swaps the tag for one that matches nothing.
        return new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivityNew.class)
                .putExtra("videoUrl", url).putExtra("video_id", id).putExtra("videoTitle", title)
                .putExtra("tweet_isverified", true).putExtra("video_desc", title + " described")
                .putExtra("related_vid", "Featured").putExtra("video_thumbnail", "http://127.0.0.1:18089/thumb/" + id + ".png");
    }

    private ExoPlayerActivityNew player(String id, String title, String url) {
        // Builds the feed intent and starts the player from it.
        return player(feedIntent(id, title, url));
    }

    private ExoPlayerActivityNew player(Intent intent) {
        ActivityController<ExoPlayerActivityNew> controller =
                Robolectric.buildActivity(ExoPlayerActivityNew.class, intent).setup();
        // setup() has already run the whole start lifecycle; the controller is recorded so
        // tearDown can end it.
        started.add(controller);
        return controller.get();
    }

    private <T extends android.app.Activity> T screen(Class<T> type) {
        // Starts any activity with a bare intent and records its controller the same way.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper, moving its clock stepMs a turn (0: only what is due), until done or a minute passes. */
    private static void waitFor(String what, long stepMs, BooleanSupplier done) throws InterruptedException {
        // The limit uses wall-clock time, not the looper's clock, because the awaited work may
        // come from background threads that the shadow clock does not move.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            // Fails with the name of what was awaited once a minute of real time has passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // A step of 0 runs only messages already due and leaves the clock still. Larger steps
            // move the clock forward so that delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS);
            // The short real sleep gives background threads time between checks.
            Thread.sleep(5);
        }
    }

    private static boolean shown(ExoPlayerActivityNew player, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as not shown.
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(ExoPlayerActivityNew player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int heartIcon(ExoPlayerActivityNew player) {
        TextView heart = player.findViewById(R.id.addtolist);
        // Reads the heart's top compound drawable. Its shadow records the resource it was created
        // from, which is how the selected icon is told from the unselected one.
        return shadowOf(heart.getCompoundDrawablesRelative()[1]).getCreatedFromResId();
    }

    @Test
    public void theServersLinkPlaysToItsEndThenTheCountdownPlaysTheNextVideo() throws Exception {
        ExoPlayerActivityNew player = player("nw1", "Morning headlines", MEDIA + "nw1.wav");
        assertEquals("Morning headlines", text(player, R.id.title));
        // The related list comes in and a random one of it is readied as the next video.
        waitFor("the next video's link", 0, () -> player.downloadLink != null);
        assertTrue(player.videoAdapter.getItemCount() > 0);
        String nextTitle = player.nextVideoTitle;
        String nextLink = player.downloadLink;

        // Playback must start, then reach the end. The end shows finish_layout and hides the
        // title, as the next two checks require.
        waitFor("playback", 50, () -> player.player.getCurrentPosition() > 0);
        waitFor("the end", 50, () -> shown(player, R.id.finish_layout));
        assertFalse(shown(player, R.id.title));
        // Waits until the countdown text begins with loading_video_in, then steps 100 ms at a time
        // until videoUrl becomes the readied link.
        waitFor("the countdown", 50, () -> text(player, R.id.loading_next).startsWith(player.getString(R.string.loading_video_in)));
        waitFor("the next video", 100, () -> nextLink.equals(player.videoUrl));
        assertEquals(nextTitle, text(player, R.id.title));
        // The next video loads into the same activity, and the activity's intent extras are
        // rewritten to the next link and title.
        assertEquals(nextLink, player.getIntent().getStringExtra("videoUrl"));
        assertEquals(nextTitle, player.getIntent().getStringExtra("videoTitle"));
        waitFor("the next video playing", 50, () -> player.player.getCurrentPosition() > 0);
    }

    @Test
    public void withNoRelatedVideoTheCountdownEndsInTheNoVideoMessage() throws Exception {
        ExoPlayerActivityNew player = player(feedIntent("ft1", "Sunrise over the harbour", MEDIA + "ft1.wav")
                .putExtra("related_vid", "No such tag"));
        // searchResponse being set means the related request has answered, here for a tag with no
        // videos, so there is no next video to count down to.
        waitFor("the empty related list", 0, () -> player.searchResponse != null);
        waitFor("the end", 50, () -> shown(player, R.id.finish_layout));
        // With nothing to play next, the countdown ends by finishing the activity and leaving the
        // toast checked below.
        waitFor("the countdown's end", 100, player::isFinishing);
        assertEquals("Unable to play this video, try later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkThatCannotBeHadClosesThePreparingDialogAndTellsTheUser() throws Exception {
        ExoPlayerActivityNew player = player("ft5", "Kitchen garden in a month", MEDIA + "ft5.wav");
        // The heart saves ft5, so the favourites screen has a row to tap later.
        player.findViewById(R.id.addtolist).performClick();
        waitFor("the related list", 0, () -> player.downloadLink != null);
        FavoriteActivity favourites = screen(FavoriteActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // A body of HTML rather than the JSON reply, fed straight to onResponse for the
        // download-play request, must end in the unknown_error dialog.
        JsonResponse unreadable = new JsonResponse();
        unreadable.setServiceResponse("<html>Service unavailable</html>");
        // selectedVideo is set as a tap on the first saved row would set it before the reply
        // arrives.
        favourites.selectedVideo = favourites.videoList.get(0);
        favourites.onResponse(unreadable, RequestType.JUST_IN_VIDEO_DOWNLOAD_PLAY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(favourites.getString(R.string.unknown_error), FeedTest.dialogMessage());

        // With offline mode on, a tap on the saved row must close the preparing dialog and show
        // the same error.
        FeedTest.offline(true);
        RecyclerView saved = favourites.findViewById(R.id.recycler_view);
        // The dialog shown before the tap is kept so the wait can tell a new dialog from the old
        // one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the favourite's error", 0, () -> ShadowDialog.getLatestDialog() != before && !FeedTest.preparingShown()
                && favourites.getString(R.string.unknown_error).equals(FeedTest.dialogMessage()));
        // A null here means the favourites screen started no player.
        assertEquals(null, shadowOf(favourites).getNextStartedActivity());

        // Opens the related list in the player. A tap there must fail the same way and leave the
        // player on ft5.
        player.findViewById(R.id.more_video).performClick();
        RecyclerView related = player.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the related video's error", 0, () -> ShadowDialog.getLatestDialog() != shown && !FeedTest.preparingShown()
                && player.getString(R.string.unknown_error).equals(FeedTest.dialogMessage()));
        assertEquals("ft5", player.videoId);
    }

    @Test
    public void theControlsPauseSeekTenSecondsEachWayAndHide() {
        ExoPlayerActivityNew player = player("ft2", "Street food tour", MEDIA + "ft2.wav");
        // While the video plays, the button reads pause.
        assertEquals(player.getString(R.string.pause), text(player, R.id.play_pause));
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(player.player.getPlayWhenReady());
        assertEquals(player.getString(R.string.play), text(player, R.id.play_pause));

        long at = player.player.getCurrentPosition();
        player.findViewById(R.id.forward).performClick();
        // Forward adds exactly 10000 ms: from position at, the player must be at at + 10000.
        assertEquals(at + 10000, player.player.getCurrentPosition());
        // A tap on the picture shows the controls once the video has a position.
        long now = SystemClock.uptimeMillis();
        // A raw ACTION_DOWN at (10, 10) on the picture is what shows the controls.
        player.findViewById(R.id.player_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shown(player, R.id.contol));
        player.findViewById(R.id.backward).performClick();
        // Backward subtracts 10000 ms, returning to the position from before forward.
        assertEquals(at, player.player.getCurrentPosition());

        // 4100 ms of clock must be past the time the controls stay up after the touch, since they
        // must be hidden by now.
        shadowOf(Looper.getMainLooper()).idleFor(4100, TimeUnit.MILLISECONDS);
        assertFalse(shown(player, R.id.contol));
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(player.player.getPlayWhenReady());
        assertEquals(player.getString(R.string.pause), text(player, R.id.play_pause));
        // Tapping the title closes the player.
        player.findViewById(R.id.title).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void moreVideosListsTheRelatedOnesAndATapPlaysOne() throws Exception {
        ExoPlayerActivityNew player = player("ft3", "How a bridge is built", MEDIA + "ft3.wav");
        waitFor("the related list", 0, () -> player.downloadLink != null);
        player.findViewById(R.id.more_video).performClick();
        assertTrue(shown(player, R.id.more_video_holder));
        RecyclerView list = player.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The first related item is captured before the tap, so its fields can be compared after
        // the player switches to it.
        VideoItem picked = player.videoList.get(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pick plays in the same activity. The url is built from MEDIA, the picked id and
        // ".wav".
        waitFor("the picked video", 0, () -> picked.getVideoId().equals(player.videoId));
        assertEquals(picked.getTitle(), text(player, R.id.title));
        assertEquals(MEDIA + picked.getVideoId() + ".wav", player.videoUrl);
        // The heart now saves the picked video under its own title.
        player.findViewById(R.id.addtolist).performClick();
        // The favourites list the newest first, so the freshly saved title leads.
        assertEquals(picked.getTitle(), screen(FavoriteActivity.class).videoList.get(0).getTitle());
        player.findViewById(R.id.more_video).performClick();
        // A second tap on more_video hides the list again.
        assertFalse(shown(player, R.id.more_video_holder));
    }

    @Test
    public void aLinkThatCannotPlayShowsNotAvailableAndCountsDownToTheNext() throws Exception {
        // An m3u8 link must fail here. The failure shows video_not_available in the finish layout
        // and makes the picture INVISIBLE, then counts down as after a normal end.
        ExoPlayerActivityNew player = player("ft9", "Gone video", MEDIA + "ft9.m3u8");
        waitFor("the next video's link", 0, () -> player.downloadLink != null);
        waitFor("the failure", 50, () -> shown(player, R.id.finish_layout));
        assertEquals(player.getString(R.string.video_not_available), text(player, R.id.sec_text));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.player_view).getVisibility());
        waitFor("the countdown", 50, () -> text(player, R.id.loading_next).startsWith(player.getString(R.string.loading_video_in)));
        String nextLink = player.downloadLink;
        waitFor("the next video", 100, () -> nextLink.equals(player.videoUrl));
        // The picture is VISIBLE again once the next video loads.
        assertTrue(shown(player, R.id.player_view));
    }

    @Test
    public void theHeartSavesTheVideoAndASecondTapRemovesIt() {
        ExoPlayerActivityNew player = player("ft4", "Mountain train ride", MEDIA + "ft4.wav");
        // Before any save, the heart shows the unselected icon.
        assertEquals(R.drawable.fav_unselected, heartIcon(player));
        player.findViewById(R.id.addtolist).performClick();
        // A fresh FavoritesDbHelper reads the saved state, so this check does not rely on the
        // activity's own fields.
        assertTrue(new FavoritesDbHelper(player).isFavorite("ft4"));
        assertEquals(R.drawable.fav_selected, heartIcon(player));

        // Opened again, the player shows it saved; a tap removes it.
        ExoPlayerActivityNew again = player("ft4", "Mountain train ride", MEDIA + "ft4.wav");
        // A second player for the same id reads the saved state when it starts and shows the
        // selected icon.
        assertEquals(R.drawable.fav_selected, heartIcon(again));
        again.findViewById(R.id.addtolist).performClick();
        assertFalse(new FavoritesDbHelper(again).isFavorite("ft4"));
        assertEquals(R.drawable.fav_unselected, heartIcon(again));
    }

    @Test
    public void theFavouritesListTheSavedNewestFirstAndATapOpensThePlayer() throws Exception {
        // ft5 is saved before ft6, so ft6 is the newer of the two.
        player("ft5", "Kitchen garden in a month", MEDIA + "ft5.wav").findViewById(R.id.addtolist).performClick();
        player("ft6", "Old town walking guide", MEDIA + "ft6.wav").findViewById(R.id.addtolist).performClick();

        FavoriteActivity favourites = screen(FavoriteActivity.class);
        // Lets the list load and lay out before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, favourites.findViewById(R.id.empty).getVisibility());
        RecyclerView list = favourites.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: ft6's title leads, then ft5's.
        assertEquals("Old town walking guide", favourites.videoList.get(0).getTitle());
        assertEquals("Kitchen garden in a month", favourites.videoList.get(1).getTitle());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // peekNextStartedActivity waits without taking the intent from the queue;
        // getNextStartedActivity then takes it.
        waitFor("the player", 0, () -> shadowOf(favourites).peekNextStartedActivity() != null);
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ExoPlayerActivityNew.class.getName(), opened.getComponent().getClassName());
        // The opened player's extras must match what feedIntent set for ft6.
        assertEquals("ft6", opened.getStringExtra("video_id"));
        assertEquals("Old town walking guide", opened.getStringExtra("videoTitle"));
        assertEquals(MEDIA + "ft6.wav", opened.getStringExtra("videoUrl"));
    }

    @Test
    public void withNothingSavedTheFavouritesShowTheEmptyViewAndUpCloses() {
        FavoriteActivity favourites = screen(FavoriteActivity.class);
        // With nothing saved, the empty view is visible and the adapter holds no rows.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty).getVisibility());
        assertEquals(0, ((RecyclerView) favourites.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The up item, android.R.id.home, must finish the screen.
        shadowOf(favourites).clickMenuItem(android.R.id.home);
        assertTrue(favourites.isFinishing());
    }
}
