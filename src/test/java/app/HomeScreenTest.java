/*
 * Drives the home screen activity under Robolectric with native graphics and checks its helpers
 * and action-bar items. Each test builds a fresh VideoTabActivity through home(), which sets it up
 * and lets the main looper run half a second so posted startup work comes due. actionView()
 * fetches a menu item's action view so the test can click it like a tap. Results are read from
 * what the click leaves behind: the latest dialog through ShadowDialog, started activities through
 * the activity shadow's queue.
 */
package app;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.SplashActivity;
import com.pelnerex.trenzvd.activity.VideoTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AppActivity's helpers, the home bar's bulb, star and "More Apps", and the folding description. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the same booted state whatever the
        // previous test left.
        Device.boot();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every message and delayed
        // runnable that comes due within it. Robolectric does not run them on its own, so tests
        // call this after clicks that post work.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static VideoTabActivity home() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // options menu and action bar exist when it returns.
        VideoTabActivity home = Robolectric.buildActivity(VideoTabActivity.class).setup().get();
        idle(500);
        return home;
    }

    private static View actionView(VideoTabActivity home, int itemId) {
        // The shadow returns the menu the activity populated. findItem returns null for an id the
        // menu does not hold, and getActionView would then throw.
        Menu menu = shadowOf(home).getOptionsMenu();
        return menu.findItem(itemId).getActionView();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void appActivityScalesDpByDensityAndOpensTheKeyboardOnAView() {
        VideoTabActivity home = home();
        // DENSITY_DEFAULT is 160, so at 480 dpi 10 dp is 30 px.
        assertEquals(30f, home.dpToPx(10), 0f);
        View title = home.getSupportActionBar().getCustomView().findViewById(R.id.title);
        // A TextView is not focusable in touch mode by default, so without this the title could
        // not take focus and neither assertion below could hold.
        title.setFocusableInTouchMode(true);
        home.showSoftKeyboard(title);
        assertTrue(title.isFocused());
        InputMethodManager keyboard = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method manager's shadow records show and hide requests, and that record is how
        // the keyboard's visibility is read here.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void bulbOpensDialogWithTheLoadedNativeAd() {
        VideoTabActivity home = home();
        // Clicking the bulb's action view acts as a tap on it. The idle that follows lets any
        // posted dialog work run.
        actionView(home, R.id.action_show_ad).performClick();
        idle(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.native_ad_title);
        assertTrue(title.isShown());
        // The title must show the advertiser name of the same nativeAd the activity loaded. The
        // next check requires that the activity's ad holder has been placed inside the dialog's
        // native ad container.
        assertEquals(home.nativeAd.getAdvertiserName(), title.getText().toString());
        assertSame(dialog.findViewById(R.id.ad_view_native), home.getAdHolder().getParent());
    }

    @Test
    public void starOpensRatingDialogWhoseSubmitReachesTheAppsListener() {
        VideoTabActivity home = home();
        actionView(home, R.id.action_rate_me).performClick();
        idle(100);

        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // builder and its ratingDialogFormListener are private to the library, so reflection reads
        // the app's own listener. It is then wrapped so the test can record the submitted text.
        RatingDialog.Builder builder = ReflectionHelpers.getField(rating, "builder");
        final RatingDialog.Builder.RatingDialogFormListener appListener = ReflectionHelpers.getField(builder, "ratingDialogFormListener");
        final String[] handed = {null};
        builder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String text) {
                handed[0] = text;
                // The wrapper passes the text on, so the app's own submit handling still runs.
                appListener.onFormSubmitted(text);
            }
        });
        // The app keeps the default threshold of one star: the feedback form opens for a rating below it
        // (stars dragged back to none); one star or more sends the user to the store instead.
        rating.onRatingChanged(rating.getRatingBarView(), 0f, true);
        // The feedback field comes from the library's layout, so its id comes from the library's R
        // class rather than the app's.
        EditText feedback = rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback);
        assertTrue(feedback.isShown());
        feedback.setText("Works well");
        // Submitting must hand the typed text to the listener and dismiss the dialog; the two
        // assertions check both.
        rating.getFormSumbitTextView().performClick();
        idle(100);

        assertEquals("Works well", handed[0]);
        assertFalse(rating.isShowing());
    }

    @Test
    public void moreAppsOpensTheStoreOrElseTheWebPage() {
        VideoTabActivity home = home();
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, startActivity throws when no registered activity resolves the
        // intent. The app can therefore only reach whichever of the store and the browser is
        // registered.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // At first only a browser handles http, so the first click must fall back to the web page.
        handle(packages, "http", new ComponentName("web.browser", "web.browser.Browser"));

        // Drops any activity starts left over from setup, so getNextStartedActivity returns only
        // what the click started.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(R.id.action_more_apps);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("http", web.getData().getScheme());
        // One start per click: this null shows the app did not launch both pages.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Once a store handles market links, the same item must open the store instead, so the
        // store is tried before the web page.
        handle(packages, "market", new ComponentName("app.store", "app.store.Store"));
        shadowOf(home).clickMenuItem(R.id.action_more_apps);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market", store.getData().getScheme());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static void handle(ShadowPackageManager packages, String scheme, ComponentName activity) {
        // Registers the activity and gives it a VIEW filter in the DEFAULT category for the
        // scheme. startActivity resolves an implicit ACTION_VIEW intent against this shape, and
        // without the DEFAULT category the filter would not match.
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void longDescriptionFoldsToItsLineLimitAndTheToggleUnfoldsIt() {
        VideoTabActivity home = home();
        ViewGroup content = home.findViewById(android.R.id.content);
        // Inflated with attachToRoot false and then added, so the row gets the parent's layout
        // params and is measured and laid out with the window.
        View row = LayoutInflater.from(home).inflate(R.layout.just_in_video_adapter_layout, content, false);
        content.addView(row);
        ExpandableTextView description = row.findViewById(R.id.movie_description);
        StringBuilder text = new StringBuilder();
        // Sixty words, word0 to word59, are meant to wrap past the collapsed line limit at the
        // test screen's width; the first assertion below checks that they do.
        for (int i = 0; i < 60; i++) {
            text.append("word").append(i).append(' ');
        }
        description.setText(text);
        idle(100);

        TextView textView = description.findViewById(R.id.expandable_text);
        View toggle = description.findViewById(R.id.expand_collapse);
        assertTrue(textView.getLineCount() > description.maxCollapsedLines);
        assertEquals(description.maxCollapsedLines, textView.getMaxLines());
        assertTrue(toggle.isShown());
        // The height the whole text needs: the top of the line after the last one (the bottom of
        // the last line) plus the top and bottom compound paddings.
        int fullHeight = textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        assertTrue(textView.getHeight() < fullHeight);

        toggle.performClick();
        // The fold animation runs as the window draws; draw it frame by frame until it ends.
        View root = home.getWindow().getDecorView();
        // A bitmap the size of the decor view gives root.draw a canvas. A view Animation advances
        // only when the view is drawn, not by running the looper alone.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws up to 40 frames of 16 ms, about 640 ms of clock, and stops as soon as the view's
        // animation is cleared. The frame bound keeps an animation that never ends from hanging
        // the test.
        for (int frame = 0; frame < 40 && description.getAnimation() != null; frame++) {
            idle(16);
            root.draw(canvas);
        }
        idle(100);
        assertNull(description.getAnimation());
        // Once unfolded, the text view must be exactly the full height computed above.
        assertEquals(fullHeight, textView.getHeight());
    }
}
