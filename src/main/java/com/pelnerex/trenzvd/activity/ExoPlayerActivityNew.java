/*
 * Plays one video full screen with ExoPlayer, drives a custom overlay of controls, and moves on to
 * a related video when playback ends or fails. onCreate calls initViews, which reads the intent
 * extras, starts the related-feed request, builds the data source factory, wires the buttons and
 * calls startPlayback; startPlayback builds a new player for each video. Network replies arrive in
 * onResponse: the feed fills videoList and picks a random item whose link is fetched ahead of time
 * into the next* fields, and an immediate-play reply swaps the player at once. When playback ends
 * or fails, a countdown runnable copies the next* fields into the current ones and restarts
 * playback. One Handler carries the timer, countdown, auto-hide and ad-load runnables, which share
 * the activity's mutable fields.
 */
package com.pelnerex.trenzvd.activity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.snackbar.Snackbar;
import com.pelnerex.trenzvd.R;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import app.adapter.FeedAdapter;
import app.ads.AppActivity;
import app.ads.PlayerTouchListener;
import app.feed.SubscriptionDialog;
import app.event.RequestType;
import app.event.ServiceCallback;
import app.model.AppResponse;
import app.model.AppSettings;
import app.model.JsonResponse;
import app.model.RequestParams;
import app.model.VideoItem;
import app.util.AdManager;
import app.util.AppConfig;
import app.util.ConfigHelper;
import app.util.FavoritesDbHelper;
import app.video.fetch.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own player listener, controller visibility listener and request callback, so
 * player events and every RequestTask result come back into methods of this class.
 */
public class ExoPlayerActivityNew extends AppActivity implements Player.EventListener, PlayerControlView.VisibilityListener, ServiceCallback {
    /**
     * Built once in initViews and reused by every startPlayback; the bandwidth meter is passed in
     * as its transfer listener so the meter sees the bytes each player loads.
     */
    public DataSource.Factory dataSourceFactory;
    public DefaultTrackSelector trackSelector;
    public BandwidthMeter bandwidthMeter;
    /**
     * The current video's fields: startPlayback plays videoUrl, and the favourites button stores
     * the others.
     */
    public String videoUrl;
    public String thumbnailUrl;
    public String videoTitle;
    public String videoId;
    public String videoDescription;
    public String relatedQuery;
    /**
     * The next video's fields, filled ahead of time by the random pick and the
     * JUST_IN_VIDEO_DOWNLOAD reply, then copied into the current fields when the end-of-video
     * countdown reaches zero.
     */
    public String nextVideoId;
    public String nextVideoTitle;
    /**
     * The resolved playable URL from the latest download-link reply; the countdown uses it as the
     * next videoUrl.
     */
    public String downloadLink;
    public String nextThumbnailUrl;
    public String nextVideoDescription;
    public FeedAdapter videoAdapter;
    public RecyclerView recyclerView;
    /**
     * The item whose download link was last requested; onResponse reads it when the reply arrives,
     * so a newer playVideo call made before that reply changes which item the reply is applied to.
     */
    public VideoItem currentVideo;
    public AppResponse searchResponse;
    public SubscriptionDialog loadingDialog;
    public InterstitialAd interstitialAd;
    public FrameLayout adLayout;
    public PlayerView playerView;
    /**
     * Replaced on each startPlayback, so callers release the old instance first, as the countdown
     * and the DOWNLOAD_PLAY reply both do.
     */
    public SimpleExoPlayer player;
    public boolean playWhenReady = true;
    public final String logTag = ExoPlayerActivityNew.class.getSimpleName();
    /**
     * Created during field initialisation on the activity's thread, so every runnable posted here
     * runs on that thread and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Seconds left in the "loading next" countdown. It is reset to 6 on end or error. The runnable
     * shows the value and then decrements it, so the label reads 6 down to 1 and the switch
     * happens on the tick that shows 1, about five seconds after the first tick.
     */
    public int countdown = 6;
    /**
     * True between the interstitial's displayed callback and its dismissed or error callback;
     * onRestart checks it so playback does not resume behind the ad.
     */
    public boolean adShowing = false;
    public boolean interstitialPending = false;
    /**
     * Page of the related feed to request. It starts at 1 and is raised by the infinite-scroll
     * listener, and the same value is also sent with download-link requests.
     */
    public int pageIndex = 1;
    /**
     * The last visible position the scroll listener handled; it stops one position from triggering
     * more than one page load.
     */
    public int lastScrollPosition = 0;
    /**
     * Backing list of the adapter. Feed pages are appended and the list is never cleared here, so
     * it grows with every page.
     */
    public List<VideoItem> videoList = new ArrayList<>();
    /**
     * Posted with no delay by each startPlayback, after three minutes by onRestart, and after the
     * configured delay by the ad error callback.
     */
    public Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            loadInterstitialAd();
        }
    };
    /**
     * Repeats every second from onCreate until onDestroy removes it, updating the
     * position/duration label and the buffering indicator.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            TextView videoTiming = (TextView) findViewById(R.id.duration_timer);
            // For example, at position 75000 ms of 200000 ms the label reads "01:15/03:20".
            videoTiming.setText(formatDuration(player.getCurrentPosition())+"/"+formatDuration(player.getDuration()));
            long timePlayed = player.getCurrentPosition();
            // A position of zero means playback has not advanced yet, so the progress indicator
            // stays visible until the first frame moves the position.
            if (timePlayed > 0) {
                findViewById(R.id.video_process).setVisibility(View.GONE);
            }else {
                findViewById(R.id.video_process).setVisibility(View.VISIBLE);
            }
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * End-of-video countdown, posted 1 ms after the player reaches its ended state or reports an
     * error; each run updates the label and either reposts itself or switches videos.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((TextView) findViewById(R.id.loading_next)).setText(getString(R.string.loading_video_in) + " " + countdown + " " + getString(R.string.seconds));
            countdown--;
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
            } else {
                // Countdown finished, switch to the next video
                countdown = 0;
                // Promotes the prefetched next fields to current ones; the favourites check below
                // and the favourites button both read the new videoId.
                videoUrl = downloadLink;
                thumbnailUrl = nextThumbnailUrl;
                videoTitle = nextVideoTitle;
                videoDescription = nextVideoDescription;
                videoId =nextVideoId;
                FavoritesDbHelper db = new FavoritesDbHelper(ExoPlayerActivityNew.this);
                if (db.isFavorite(videoId)){
                    ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_selected, 0, 0);
                }else {
                    ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_unselected, 0, 0);
                }
                ((TextView) findViewById(R.id.title)).setText(videoTitle);
                ((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
                // The old player is released before startPlayback builds its replacement, so two
                // instances never hold decoders or keep this listener at once.
                player.release();
                findViewById(R.id.finish_layout).setVisibility(View.GONE);
                // Writes the new URL and title back into the intent so its extras match the video
                // now playing.
                getIntent().putExtra("videoUrl",videoUrl);
                getIntent().putExtra("videoTitle",videoTitle);
                startPlayback();
                // Requests the related feed again; its reply appends to videoList and picks
                // another next video for the following countdown.
                loadRelatedVideos();
            }
        }
    };
    /**
     * Hides the overlay controls; updateControls posts it four seconds after showing them.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.contol).setVisibility(View.GONE);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer reposts itself every second and the countdown reposts until it switches
        // videos, so both must be removed before the player is released.
        handler.removeCallbacks(loadAdRunnable);
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(timerRunnable);
        player.setPlayWhenReady(false);
        player.release();
    }

    @Override
    public void onPause() {
        // Playback is paused here but resumed in onRestart rather than onResume, and only when no
        // interstitial is showing.
        super.onPause();
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
            } catch (Exception e) {
            }
        }
        // A pending ad load is cancelled so an interstitial does not open while the activity is in
        // the background.
        handler.removeCallbacks(loadAdRunnable);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resume playback only when no interstitial is on screen
        if (!adShowing) {
            if (player != null) {
                try {
                    player.setPlayWhenReady(true);
                } catch (Exception e) {
                }
            }
            // 180000 ms is three minutes before the next interstitial request.
            handler.postDelayed(loadAdRunnable, 180000L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags are set before setContentView so the layout is first drawn with them
        // applied.
        getWindow().setFlags(1024,1024);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_layout_activity);
        // The timer reads player, which only exists after initViews runs startPlayback. Posting
        // it, instead of calling it, defers the first run until onCreate has returned.
        handler.postDelayed(timerRunnable,1);
        initViews();
        ((TextView) findViewById(R.id.duration_timer)).setText(player.getCurrentPosition()+"/"+player.getDuration());

        Bundle params = new Bundle();
        params.putString("item_id", "exoplayernew");
        // Logs the view event with the video id that initViews has just read from the intent
        // extras; the analytics field comes from the AppActivity base class.
        params.putString("item_name", videoId);
        params.putString("content_type", "video");
        analytics.logEvent("view_item", params);
        // The banner is added only when ads are enabled; otherwise the container stays empty.
        if (AdManager.getInstance().isAdsEnabled()){
            adLayout = (FrameLayout) findViewById(R.id.ad_view_container);
            // Instantiate an AdView view
            AdView adView = new AdView(this, "BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // Add the ad view to your activity layout
            adLayout.addView(adView);
            // Request an ad
            adView.loadAd();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are set again on every focus change, so full screen is restored
        // after the window loses and regains focus.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Requires the intent extras to exist, since each read calls getExtras without a null check.
     * The steps run in this order: read the extras, start the feed request, set up the adapter and
     * data source factory, wire the listeners, then startPlayback, which needs dataSourceFactory
     * and assigns playerView.
     */
    public void initViews() {
        videoUrl =getIntent().getExtras().getString("videoUrl");
        thumbnailUrl =getIntent().getExtras().getString("video_thumbnail");
        videoTitle =getIntent().getExtras().getString("videoTitle");
        relatedQuery =getIntent().getExtras().getString("related_vid");
        videoId =getIntent().getExtras().getString("video_id");
        videoDescription =getIntent().getExtras().getString("video_desc");
        // The request starts before the adapter exists; showSearchResults checks for a null
        // adapter, so an early reply is still stored in videoList.
        loadRelatedVideos();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        videoAdapter = new FeedAdapter(this, videoList, recyclerView, "Featured", "");
        recyclerView.setAdapter(videoAdapter);

        bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        // DefaultBandwidthMeter also implements TransferListener, which makes this cast succeed.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);


        ((TextView) findViewById(R.id.title)).setText(videoTitle);
        ((TextView) findViewById(R.id.title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title closes the player screen.
                finish();
            }
        });
        FavoritesDbHelper db = new FavoritesDbHelper(this);
        // Sets the favourite icon to match whether this videoId already has a row in the
        // favourites table.
        if (db.isFavorite(videoId)){
            ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_selected, 0, 0);
        }else {
            ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_unselected, 0, 0);
        }

        ((TextView) findViewById(R.id.sec_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sec_text view acts as replay: it seeks to the start, resumes, cancels the
                // running countdown and hides the finish overlay so the video does not switch.
                player.seekTo(0L);
                player.setPlayWhenReady(true);
                handler.removeCallbacks(runnable);
                findViewById(R.id.finish_layout).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.contol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the overlay on tap and cancels the pending auto-hide, which would
                // otherwise fire on controls that are already gone.
                findViewById(R.id.contol).setVisibility(View.GONE);
                try {
                    handler.removeCallbacks(hideRunnable);
                }catch (Exception ex){}
            }
        });
        findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play state is read from the button's label, not from the player: a label equal
                // to the pause string (any case) means the video is playing, so the tap pauses it
                // and flips the label to play.
                if (((TextView) findViewById(R.id.play_pause)).getText().toString().equalsIgnoreCase(getString(R.string.pause))){
                    player.setPlayWhenReady(false);
                    ((TextView) findViewById(R.id.play_pause)).setText(getString(R.string.play));
                    ((TextView) findViewById(R.id.play_pause)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.play, 0, 0);
                }else {
                    player.setPlayWhenReady(true);
                    ((TextView) findViewById(R.id.play_pause)).setText(getString(R.string.pause));
                    ((TextView) findViewById(R.id.play_pause)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.pause, 0, 0);
                }
            }
        });
        findViewById(R.id.backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeks ten seconds back from the current position; the forward button below adds
                // ten seconds the same way.
                player.seekTo(player.getCurrentPosition()-10000);
            }
        });
        findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.seekTo(player.getCurrentPosition()+10000);
            }
        });
        findViewById(R.id.more_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the related-videos list between shown and gone.
                if (findViewById(R.id.more_video_holder).getVisibility() == View.VISIBLE){
                    findViewById(R.id.more_video_holder).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.more_video_holder).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.addtolist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles membership: if the id is stored, its row is deleted by a bound
                // parameter; otherwise a row is inserted with the current fields. The icon is
                // updated to match in either case.
                FavoritesDbHelper db = new FavoritesDbHelper(ExoPlayerActivityNew.this);
                if (db.isFavorite(videoId)) {
                    // Remove from favorites
                    SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                    String deletequery = "DELETE FROM video_db WHERE KEY_VIDEO_ID= ?";
                    Log.e("Db_Query", deletequery);
                    // The id is passed as a bind argument, not concatenated into the SQL string.
                    sqLiteDatabase.execSQL(deletequery, new Object[]{String.valueOf(videoId)});
                    sqLiteDatabase.close();
                    ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_unselected, 0, 0);
                }else {
                    Log.e("VideoTitle",videoTitle);
                    Log.e("NextVideoTitle",String.valueOf(nextVideoTitle));
                    Log.e("VideoId",videoId);
                    Log.e("NextId",videoId);
                    // Add to favorites
                    SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                    try {
                        Log.e("Adding", videoTitle + " - " + videoId);
                        ContentValues values = new ContentValues();
                        values.put("KEY_VIDEO_ID", videoId);
                        values.put("KEY_VIDEO_TITLE", videoTitle);
                        values.put("KEY_VIDEO_URL", videoDescription);
                        values.put("KEY_VIDEO_THUMBNAIL", thumbnailUrl);
                        values.put("KEY_VIDEO_SEARCH_WORD", relatedQuery);
                        // SQLiteDatabase.insert reports failure by returning -1 rather than
                        // throwing, so the catch covers only errors raised while building the row.
                        sqLiteDatabase.insert("video_db", null, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sqLiteDatabase.close();
                    ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_selected, 0, 0);
                }
            }
        });
        // Runs last because startPlayback needs dataSourceFactory, and it assigns playerView,
        // which the next line uses.
        startPlayback();
        playerView.setOnTouchListener(new PlayerTouchListener(this));
    }

    /**
     * Creates a new interstitial on each call when ads are enabled. It shows the ad as soon as it
     * loads, resumes playback when the ad is dismissed, and on a load error schedules another
     * attempt after the configured number of minutes.
     */
    public void loadInterstitialAd() {
        if (AdManager.getInstance().isAdsEnabled()) {
            interstitialAd = new InterstitialAd(this, "INTERSTITIAL_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e(logTag, "Interstitial ad displayed.");
                    adShowing = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e(logTag, "Interstitial ad dismissed.");
                    // Playback resumes here after the ad, since onRestart skips resuming while
                    // adShowing is true.
                    adShowing = false;
                    if (interstitialPending) {
                        interstitialPending = false;
                    }
                    if (player != null) {
                        try {
                            player.setPlayWhenReady(true);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(logTag, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    adShowing = false;
                    // Stops here once the activity is destroyed, so no retry is posted after
                    // onDestroy has cleared the handler.
                    if (ExoPlayerActivityNew.this.isDestroyed()) return;
                    // A pending retry is removed first so that no more than one retry is queued.
                    handler.removeCallbacks(loadAdRunnable);
                    // Load the stored configuration when it is not in memory yet
                    if (AppConfig.settings == null) {
                        try {
                            String config = getSharedPreferences("MT_SHARED_PREFERENCE_NAME", 0).getString("config", null);
                            if (config != null) {
                                ConfigHelper.init();
                            }
                            Log.e("fromConfig", "" + config);
                            JsonResponse configResponse = new JsonResponse();
                            configResponse.setServiceResponse(config);
                            AppConfig.settings = (AppSettings) configResponse.getServiceResponse(AppSettings.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("fromConfig", e.getLocalizedMessage());
                        }
                    }
                    if (AppConfig.settings != null)
                    handler.postDelayed(loadAdRunnable, AppConfig.settings.getAD_DURATION() * 60 * 1000);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(logTag, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(logTag, "Interstitial ad impression logged!");
                }
            });

            interstitialAd.loadAd();
        }
    }


    /**
     * Builds a new player for videoUrl and attaches it to the view. Each call also posts an ad
     * load and analytics event. If related videos are already loaded, it prefetches a random next
     * one. A null videoUrl ends the activity after the player has been built.
     */
    public final void startPlayback() {
        findViewById(R.id.video_process).setVisibility(View.VISIBLE);
        // Track content selection
        Bundle bundle = new Bundle();
        bundle.putString("item_id", ExoPlayerActivityNew.class.getName());
        bundle.putString("item_name", ExoPlayerActivityNew.class.getName());
        bundle.putString("content_type", "video");
        analytics.logEvent("select_content", bundle);

        // Posted with zero delay, so each new video starts an interstitial request when ads are
        // enabled.
        handler.postDelayed(loadAdRunnable, 0);

        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();
        playerView.setVisibility(View.VISIBLE);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();

        playerView.setPlayer(player);
        playerView.setControllerHideOnTouch(true);
        playerView.setHovered(true);
        // The built-in controller is turned off; the custom overlay (contol, play_pause, forward,
        // backward) replaces it.
        playerView.setUseController(false);

        playerView.hideController();
        player.setPlayWhenReady(playWhenReady);
        playerView.setControllerVisibilityListener(this);
        if (videoUrl == null) {
            Toast.makeText(this, "Unable to play this video, try later.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        MediaSource mediaSource;
        // The stream type is chosen by substring, ignoring case: a URL such as
        // ".../index.M3U8?t=1" is treated as HLS, and any other URL is played as a progressive
        // file using the default extractors.
        if (videoUrl.toLowerCase().contains("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
        }
        // The two true flags reset the position and the player state, so each source starts from
        // the beginning.
        player.prepare(mediaSource, true, true);
        // Picks a random related item and requests its link without playing it (play=false), so
        // the countdown has a next video ready.
        if (videoList.size()>0) {
            VideoItem video = videoList.get(randomIndex(0, videoList.size()));
            nextVideoId = video.getVideoId();
            nextVideoTitle = video.getTitle();
            nextThumbnailUrl = video.getExtraLargeImage();
            playVideo(video, false);
        }
        // Registers this activity for state and error callbacks, which drive the end-of-video and
        // error handling below.
        player.addListener(this);
    }

    /**
     * Returns min + nextInt(max), which falls in [min, min + max). With min 0 and max equal to the
     * list size, this is a valid index. nextInt throws for max <= 0, so callers check that the
     * list is non-empty first.
     */
    public int randomIndex(int min, int max) {
        Random random = new Random();
        int randomNumber = random.nextInt(max);
        return (randomNumber + min);
    }

    /**
     * Minutes are not wrapped into hours: 3725000 ms becomes 3725 s, which is 62 minutes and 5
     * seconds, shown as "62:05". Values below ten are padded with a leading zero.
     */
    public String formatDuration(long millis) {
        millis = millis/1000; //need seconds
        long minutes = millis/60;
        millis %= 60;
        long seconds = millis;
        return (minutes < 10 ? "0"+minutes : minutes+"") + ":" + (seconds < 10 ? "0"+seconds : seconds+"");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.e("state", playbackState + "");
        // Only the ended state changes the UI; the other states are just logged.
        switch (playbackState) {
            case 1: // idle
                Log.d("BufferedPercentage", "Idle");
                break;
            case 2: // buffering
                Log.d("BufferedPercentage", ""+player.getBufferedPercentage());
                break;
            case 3: // ready
                Log.d("BufferedPercentage", "STATE_READY");
                break;
            case 4: // ended
                Log.d("BufferedPercentage", "Ended");
                // On end, the overlay is hidden, the finish panel is shown, the countdown is reset
                // to its full six ticks, the label is animated and the title is hidden before the
                // countdown starts.
                findViewById(R.id.contol).setVisibility(View.GONE);
                findViewById(R.id.finish_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.finish_layout).setVisibility(View.VISIBLE);
                countdown = 6;
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
                findViewById(R.id.loading_next).startAnimation(animation);

                ((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
                // A 1 ms post runs the first tick on the next loop pass; the runnable then reposts
                // itself every second.
                handler.postDelayed(runnable, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // On error, the same countdown runs as on a normal end, so a failing video still moves on
        // to the prefetched next one.
        error.printStackTrace();
        try {
            player.stop(false);
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.sec_text)).setText(R.string.video_not_available);
        ((TextView) findViewById(R.id.sec_text)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        // The player view is hidden and the sec_text view is relabelled as an error message
        // without its icon. A later video's start makes the view visible again.
        playerView.setVisibility(View.INVISIBLE);
        findViewById(R.id.contol).setVisibility(View.GONE);
        findViewById(R.id.finish_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.finish_layout).setVisibility(View.VISIBLE);
        countdown = 6;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        findViewById(R.id.loading_next).startAnimation(animation);

        ((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
        handler.postDelayed(runnable, 1);

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled) {

    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Appends the page to videoList, sets the layout manager only once, picks a random next item
     * to prefetch and adds a scroll listener. If getSearch returns null, addAll throws, and
     * onResponse sends that to onFailure.
     */
    public void showSearchResults(AppResponse response) {
        List<VideoItem> items = response.getSearch();
        videoList.addAll(items);
        if (videoAdapter !=null){
            videoAdapter.notifyDataSetChanged();
        }
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        if (recyclerView.getLayoutManager() == null)
        recyclerView.setLayoutManager(llm);
        if (videoList.size() > 0) {
            VideoItem video = videoList.get(randomIndex(0, videoList.size()));
            nextVideoId = video.getVideoId();
            nextVideoTitle = video.getTitle();
            nextThumbnailUrl = video.getExtraLargeImage();
            playVideo(video, false);
        }
        setupInfiniteScroll();
    }

    /**
     * With play=true, it replaces any open loading dialog and requests a link that plays at once
     * (JUST_IN_VIDEO_DOWNLOAD_PLAY). With play=false, it only prefetches (JUST_IN_VIDEO_DOWNLOAD).
     * Either way the reply arrives in onResponse, which reads currentVideo.
     */
    public void playVideo(VideoItem video, boolean play) {
        try{
            if (play) {
                if (loadingDialog != null) {
                    try {
                        loadingDialog.dismissDialog();
                    } catch (Exception e) {
                    }
                }

                // The earlier dialog is dismissed first so no more than one loading dialog is left
                // open.
                loadingDialog = (SubscriptionDialog) showDialog(-1, 1, false, "Preparing video views...");
            }
            currentVideo = video;
            RequestParams params = new RequestParams();
            params.setRequestFrom(getString(R.string.string_constant_1));
            params.setDownloadLink(video.getVideoId());
            // Spaces in the country are replaced with %20, so "United States" is sent as
            // "United%20States". If location is null, this throws and the catch below skips the
            // request.
            params.setTag(AppConfig.location.getCountry().replace(" ","%20"));
            params.setPageIndex("" + pageIndex);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("content-type", "application/json;charset=UTF-8");
            RequestTask requestTask;
            if (play){
                requestTask = new RequestTask(this, this, RequestType.JUST_IN_VIDEO_DOWNLOAD_PLAY, params, "getVideoDownloadLink2", map, 5, false, "", "");
            }else{
                requestTask = new RequestTask(this, this, RequestType.JUST_IN_VIDEO_DOWNLOAD, params, "getVideoDownloadLink2", map, 5, false, "", "");
            }
            requestTask.executeOnPool();
        }catch (Exception e){
            e.printStackTrace();
        }    }

    /**
     * Dismisses the loading dialog, ignoring any exception if none exists. Only an immediate-play
     * request shows an error to the user, with a network message when offline and a generic one
     * otherwise; failed feed and prefetch requests stay silent.
     */
    @Override
    public void onFailure(Throwable t, RequestType requestType) {
        try {
            loadingDialog.dismissDialog();
        } catch (Exception e) {
        }
        if (requestType == RequestType.JUST_IN_VIDEO_DOWNLOAD_PLAY)
            showDialog(-1, 1, false, !isNetworkAvailable() ? getString(R.string.internet) : getString(R.string.unknown_error));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Requests one page of the related feed for relatedQuery at pageIndex; the reply arrives in
     * onResponse as JUST_IN_VIDEO_FEED.
     */
    public final void loadRelatedVideos() {
        try {
            RequestParams params = new RequestParams();
            params.setRequestFrom(getString(R.string.string_constant_1));
            // The else binds to the inner if, so with no location the whole block is skipped. With
            // a location, the country code is sent when present; otherwise the country and city
            // are sent.
            if (AppConfig.location != null)
            if (AppConfig.location.getCountryCode() == null) {
                params.setCountry(AppConfig.location.getCountry());
                params.setCity(AppConfig.location.getCity());
            }else {
                params.setCountryCode(AppConfig.location.getCountryCode());
            }
            params.setTag(relatedQuery);
            params.setPageIndex("" + pageIndex);

            // A non-empty city is also set when the country code path was taken above.
            if (AppConfig.location != null && AppConfig.location.getCity() != null && AppConfig.location.getCity() != null
                    && AppConfig.location.getCity().length() > 0) {
                params.setCity(AppConfig.location.getCity());
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("content-type", "application/json;charset=UTF-8");

            new RequestTask(this, this,
                    RequestType.JUST_IN_VIDEO_FEED, params, "getJustInVideoAll",
                    map, 1, false,
                    "", "").executeOnPool();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches by request type. Any exception while parsing the reply or reading currentVideo is
     * routed to onFailure with the same type.
     */
    @Override
    public void onResponse(JsonResponse response, RequestType reqType) {
        try {
            loadingDialog.dismissDialog();
        } catch (Exception e) {
        }
        try {
        if (reqType == RequestType.JUST_IN_VIDEO_FEED) {
            // Feed page: the parsed response is kept in searchResponse and passed to
            // showSearchResults.
            searchResponse = (AppResponse) response.getServiceResponse(AppResponse.class);
            showSearchResults(searchResponse);

        }else if (RequestType.JUST_IN_VIDEO_DOWNLOAD == reqType){
            // Prefetch reply: only the next* fields change, and the current playback continues.
            downloadLink = ((AppResponse) response.getServiceResponse(AppResponse.class)).getDownloadLink();
            nextVideoDescription = currentVideo.getDescription();
            nextVideoId = currentVideo.getVideoId();
            nextThumbnailUrl = currentVideo.getExtraLargeImage();
            nextVideoTitle = currentVideo.getTitle();
       }else if (RequestType.JUST_IN_VIDEO_DOWNLOAD_PLAY == reqType){
            ((TextView) findViewById(R.id.title)).setText(currentVideo.getTitle());
            // Immediate-play reply: the current fields are replaced, the old player is released
            // and startPlayback begins the new link.
            downloadLink = ((AppResponse) response.getServiceResponse(AppResponse.class)).getDownloadLink();
            Log.e("Video_found",String.valueOf(downloadLink));
            videoUrl = downloadLink;
            videoDescription = currentVideo.getDescription();
            videoId = currentVideo.getVideoId();
            thumbnailUrl = currentVideo.getExtraLargeImage();
            videoTitle = currentVideo.getTitle();
            player.release();
            findViewById(R.id.finish_layout).setVisibility(View.GONE);
            FavoritesDbHelper db = new FavoritesDbHelper(this);
            if (db.isFavorite(videoId)){
                ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_selected, 0, 0);
            }else {
                ((TextView) findViewById(R.id.addtolist)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.fav_unselected, 0, 0);
            }
            startPlayback();
       }
        } catch (Exception e) {
            onFailure(e, reqType);
        }
    }

    /**
     * Does nothing until playback has moved past zero. It sets the play/pause label from the
     * player, keeps the overlay hidden while the finish panel is up, and otherwise shows the
     * overlay and schedules it to hide.
     */
    public void updateControls() {
        if (player.getCurrentPosition()<=0){
            return;
        }
        if (player.getPlayWhenReady()){
            ((TextView) findViewById(R.id.play_pause)).setText(getString(R.string.pause));
            ((TextView) findViewById(R.id.play_pause)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.pause, 0, 0);
        }else {
            ((TextView) findViewById(R.id.play_pause)).setText(getString(R.string.play));
            ((TextView) findViewById(R.id.play_pause)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.play, 0, 0);
        }
        if (findViewById(R.id.finish_layout).getVisibility() == View.VISIBLE){
            findViewById(R.id.contol).setVisibility(View.GONE);
            try {
                handler.removeCallbacks(hideRunnable);
            }catch (Exception ex){}
            return;
        }
        findViewById(R.id.contol).setVisibility(View.VISIBLE);
        try {
            handler.removeCallbacks(hideRunnable);
        }catch (Exception ex){}
        // The pending hide is removed before posting, so each call restarts the four-second window
        // instead of queuing another hide.
        handler.postDelayed(hideRunnable,4000);
    }

    /**
     * Loads the next page when the last item comes into view. pastVisiblesItems holds the item
     * count and totalItemCount the last visible position: with 20 items and position 19 visible,
     * 20 == 19 + 1, so pageIndex goes up and loadRelatedVideos runs.
     */
    public void setupInfiniteScroll() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pastVisiblesItems = linearLayoutManager.getItemCount();
                int totalItemCount = linearLayoutManager.findLastVisibleItemPosition();
                // The check runs only when the last visible position changes, so small scrolls at
                // the same position do not send the same request again.
                if (lastScrollPosition != totalItemCount) {
                    lastScrollPosition = totalItemCount;
                    if (pastVisiblesItems == totalItemCount + 1) {
                        pageIndex++;
                        loadRelatedVideos();
                        // The snackbar tells the user that more videos are loading while the
                        // request runs.
                        Snackbar.make(recyclerView, "Dear User, Loading more videos....", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

}
