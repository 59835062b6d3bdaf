/*
 * Shows the user's saved favorite videos from a local SQLite table as a vertical list and, for a
 * given video, asks the server for a playable link and opens the player. onCreate sets up the
 * action bar, then calls loadVideos, which reads every row into videoList and creates the adapter,
 * and only then setupRecyclerView, which needs that adapter and list view. fetchDownloadLink
 * records selectedVideo and starts an asynchronous request whose result comes back through
 * onResponse or onFailure. These three methods share the optional loadingDialog.
 */
package com.pelnerex.trenzvd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.custom.TrenzifyTextView;

import app.ads.AppActivity;
import app.adapter.FeedAdapter;
import app.util.AdManager;
import app.util.FavoritesDbHelper;
import app.event.RequestType;
import app.event.ServiceCallback;
import app.feed.SubscriptionDialog;
import app.model.AppResponse;
import app.model.JsonResponse;
import app.model.RequestParams;
import app.model.VideoItem;
import app.video.fetch.RequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FavoriteActivity extends AppActivity implements ServiceCallback {

    public List<VideoItem> videoList = new ArrayList<>();

    public FeedAdapter videoAdapter;

    public RecyclerView recyclerView;

    // Ads
    public FrameLayout adContainer;

    public SubscriptionDialog loadingDialog;
    /**
     * Set by fetchDownloadLink before the request starts and read in onResponse to fill the player
     * extras, so a response must follow a call to fetchDownloadLink.
     */
    public VideoItem selectedVideo;

    public void loadVideos() {

        // The banner is created and loaded only when the ad manager reports ads enabled; otherwise
        // the container stays empty.
        if (AdManager.getInstance().isAdsEnabled())
        {
            // Find the Ad Container
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);

            // Add the ad view to your activity layout
            AdView adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);

            // Request an ad
            adView.loadAd();
        }


        FavoritesDbHelper favoritesDbHelper = new FavoritesDbHelper(this);
        List<VideoItem> contactList = new ArrayList<VideoItem>();
        try {
            // A failure at any point jumps to the catch block, which shows a generic error dialog;
            // rows read before the failure stay in contactList and are still shown.
            SQLiteDatabase db = favoritesDbHelper.getWritableDatabase();
            String selectQuery = "Select * from video_db;";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty table, so the loop body never runs and the
            // list stays empty.
            if (cursor.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setVideoId(cursor.getString(0));
                    videoItem.setTitle(cursor.getString(1));
                    videoItem.setDescription(cursor.getString(2));
                    // Column 3 holds one image reference that fills all three image sizes; columns
                    // 0, 1, 2 and 4 are read as id, title, description and search word, so the
                    // table's column order must match.
                    videoItem.setExtraLargeImage(cursor.getString(3));
                    videoItem.setLargeImage(cursor.getString(3));
                    videoItem.setSmallImage(cursor.getString(3));
                    videoItem.setSearchWord(cursor.getString(4));

                    Log.e("video_detail",videoItem.getTitle()+"-"+ videoItem.getExtraLargeImage());
                    contactList.add(videoItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            showDialog(-1, 1, false, getString(R.string.unknown_error));
        }
        // Reverses the cursor order, so the row returned last appears at the top; rows A, B, C are
        // shown as C, B, A.
        Collections.reverse(contactList);
        videoList = contactList;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        videoAdapter = new FeedAdapter(this,videoList, recyclerView,"Entertainment","");
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        // Shows the empty-state view when no favorite was read, including when the query failed
        // before the first row.
        if(videoList == null || videoList.size() == 0)
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    public void setupRecyclerView() {
        // Must run after loadVideos, because recyclerView and videoAdapter are assigned there and
        // are null before it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        videoAdapter.notifyDataSetChanged();
        Log.e("Size",videoAdapter.getItemCount()+" ItemCount");
    }

    @Override
    public void onResponse(JsonResponse jsonResponse, RequestType requestType) {
        // Errors from dismissing are swallowed so that a dialog that is already gone does not stop
        // the player from opening.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismissDialog();
            }
        } catch (Exception ignored) {
        }
        try {
        AppResponse responseList = (AppResponse) jsonResponse.getServiceResponse(AppResponse.class);

        Intent intent = new Intent(this, ExoPlayerActivityNew.class);
        intent.putExtra("videoUrl", responseList.getDownloadLink());
        intent.putExtra("video_id",selectedVideo.getVideoId());
        intent.putExtra("videoTitle", selectedVideo.getTitle());
        intent.putExtra("tweet_isverified", true);
        intent.putExtra("related_vid",selectedVideo.getSearchWord());
        intent.putExtra("video_desc",selectedVideo.getDescription());
        intent.putExtra("video_thumbnail",selectedVideo.getExtraLargeImage());
        startActivity(intent);
        } catch (Exception e) {
            onFailure(e, requestType);
        }
    }

    @Override
    public void onFailure(Throwable throwable, RequestType requestType) {
        if (loadingDialog != null)
            loadingDialog.dismissDialog();
        // Picks the no-internet message when no network is available and the generic error message
        // otherwise.
        showDialog(-1, 1, false, !isNetworkAvailable() ? getString(R.string.internet) : getString(R.string.unknown_error));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_other_feed);
        // The list is read from the local database synchronously below, so the progress area is
        // hidden from the start.
        findViewById(R.id.progress_holder).setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_title_bar,null);
        TrenzifyTextView mTitleTextView = (TrenzifyTextView) mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(R.string.app_name);
        getSupportActionBar().setCustomView(mCustomView);

        // Load saved favorite videos
        loadVideos();

        // Setup RecyclerView
        setupRecyclerView();

    }

    public void fetchDownloadLink(VideoItem video, boolean isBuy) {
        try {
            // Only the isBuy path shows a loading dialog and uses the play request type; otherwise
            // no dialog is shown and loadingDialog keeps its earlier value.
            if (isBuy) {
                loadingDialog = (SubscriptionDialog) showDialog(-1, 1, false, "Preparing video views...");
            }
            selectedVideo = video;
            RequestParams requestParams=new RequestParams();
            requestParams.setRequestFrom(getString(R.string.string_constant_1));
            requestParams.setDownloadLink(video.getVideoId());

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("content-type", "application/json;charset=UTF-8");
            RequestTask requestTask;
            if (isBuy) {
                requestTask = new RequestTask(this, this, RequestType.JUST_IN_VIDEO_DOWNLOAD_PLAY, requestParams, "getVideoDownloadLink2", headers, 5, false, "", "");
            } else {
                requestTask = new RequestTask(this, this, RequestType.JUST_IN_VIDEO_DOWNLOAD, requestParams, "getVideoDownloadLink2", headers, 5, false, "", "");
            }
            requestTask.executeOnPool();
        }
        catch (Exception e)
        {
            // Errors while building or starting the request are only logged; no dialog is shown
            // and no callback fires.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes this screen and returns to whatever started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
