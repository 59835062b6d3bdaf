/*
 * Shows a paged list of viral videos and plays the one the user picks. onCreateView builds the
 * list and sets viewReady, and the next onStart consumes that flag to add a banner, attach the
 * scroll listener and request the first page. Feed replies go through onResponse to
 * appendFeedPage, which grows the shared videos list, while LoadMoreScrollListener raises
 * pageIndex and calls loadFeed for later pages. Picking a video stores it, shows a loading dialog
 * and requests a download link, and that reply opens the player with the link and the stored
 * video's details.
 */
package app.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.ExoPlayerActivityNew;
import com.pelnerex.trenzvd.activity.VideoTabActivity;

import app.adapter.FeedAdapter;
import app.ads.AppActivity;
import app.model.AppResponse;
import app.model.JsonResponse;
import app.model.RequestParams;
import app.model.VideoItem;
import app.event.RequestType;
import app.event.ServiceCallback;
import app.video.fetch.RequestTask;
import app.util.AdManager;
import app.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ViralFeedFragment extends BaseFeedFragment implements ServiceCallback {

    /**
     * Set when a new view is built and cleared by the first onStart after it, so the initial load
     * runs once per view rather than on every start.
     */
    public boolean viewReady = false;
    public FrameLayout adContainer;

    public ViralFeedFragment() {
        // Required empty public constructor
    }


    /**
     * Page sent by loadFeed. It starts at 1 and only LoadMoreScrollListener raises it, right
     * before calling loadFeed.
     */
    public int pageIndex = 1;
    /**
     * Last visible position seen by LoadMoreScrollListener. It is kept here so that it persists
     * between scroll events.
     */
    public int lastLoadedPosition = 0;
    public View rootView;
    public AppActivity activity;
    public AppResponse feedResponse;
    public FeedAdapter feedAdapter;
    public RecyclerView recyclerView;
    public VideoItem selectedVideo;
    /**
     * Backing list shared with feedAdapter. Each page is appended to it.
     */
    public List<VideoItem> videos = new ArrayList<>();
    public SubscriptionDialog loadingDialog;


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        if(viewReady) {
            viewReady = false;
            if (AdManager.getInstance().isAdsEnabled()) {
                adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
                com.facebook.ads.AdView adViewFb = new com.facebook.ads.AdView(activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adViewFb);
                adViewFb.loadAd();
            }
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
            loadFeed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_other_feed, null);
        activity = (AppActivity) getActivity();
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        // The adapter wraps this same videos list, so appendFeedPage only needs to add to the list
        // and notify.
        feedAdapter= new FeedAdapter(this,videos, recyclerView, "Viral", "");
        recyclerView.setAdapter(feedAdapter);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ViralFeedFragment.class.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ViralFeedFragment.class.getName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
        activity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        viewReady = true;
        return rootView;
    }

    public void appendFeedPage(AppResponse feedResponse){
        ((VideoTabActivity)activity).dismissLoading();
        List<VideoItem> oldVideos =  feedResponse.getSearch();
        // startRange is where the new page begins. With 20 videos shown and 10 received it is 20,
        // and the list scrolls to position 20, the first new item.
        int startRange = videos.size();
        videos.addAll(oldVideos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
       if(feedAdapter!= null) {
          feedAdapter.notifyItemInserted(startRange);
           recyclerView.scrollToPosition(startRange);
       }
       recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
    }

    public final void loadFeed(){

        try {
            RequestParams requestParams = new RequestParams();
            requestParams.setRequestFrom(getString(R.string.string_constant_1));
            // With no braces, the else pairs with the inner if. With a location, either country
            // and city or only the country code are sent, and with no location none of them are.
            if(AppConfig.location != null)
            if(AppConfig.location.getCountryCode() == null){
                requestParams.setCountry(AppConfig.location.getCountry());
                requestParams.setCity(AppConfig.location.getCity());
            }else {
                requestParams.setCountryCode(AppConfig.location.getCountryCode());
            }
            // The tag is sent already percent-encoded.
            requestParams.setTag("Viral%20Videos");
            requestParams.setLanguageCode(Locale.getDefault().getLanguage());
            requestParams.setPageIndex(pageIndex+"");
            // City is set again whenever it is non-empty, so a location that has a country code
            // still sends its city.
            if(AppConfig.location != null && AppConfig.location.getCity() != null && AppConfig.location.getCity() != null && AppConfig.location.getCity().length()>0) {
                requestParams.setCity(AppConfig.location.getCity());
            }

            HashMap<String, String > headers = new HashMap<>();
            headers.put("content-type", "application/json;charset=UTF-8");
            // The task gets this fragment as callback and the JUST_IN_VIDEO_FEED type, which
            // onResponse uses to route the reply to appendFeedPage.
            RequestTask requestTask = new RequestTask(activity, this, RequestType.JUST_IN_VIDEO_FEED, requestParams, "getJustInVideoAll", headers, 1, false, "", "");
            requestTask.executeOnPool();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(JsonResponse jsonResponse, RequestType requestType) {

        // The progress holder is hidden on every reply, whatever its type.
        rootView.findViewById(R.id.progress_holder).setVisibility(View.GONE);
        if(requestType == RequestType.JUST_IN_VIDEO_FEED){

            try {

                feedResponse = (AppResponse)jsonResponse.getServiceResponse(AppResponse.class);
                appendFeedPage(feedResponse);
            }catch (Exception e){
                // A failure while parsing the feed shows a type-1 dialog. It uses the no-internet
                // text when the network is down and the generic error text otherwise.
                if(!activity.isNetworkAvailable())
                    activity.showDialog(-1, 1, false,activity.getString(R.string.internet));
                else
                    activity.showDialog(-1,1,false,getString(R.string.unknown_error));
            }
        }else{
            // Any other request type is treated as the download-link reply from onVideoSelected,
            // so the loading dialog is closed first.
            try {
                if (loadingDialog != null)
                    loadingDialog.dismissDialog();
            }catch (Exception ignored){}
            try {
            feedResponse = (AppResponse)jsonResponse.getServiceResponse(AppResponse.class);
            Intent intent = new Intent(activity, ExoPlayerActivityNew.class);
            // The link comes from the reply, while id, title, description and thumbnail come from
            // selectedVideo, stored when the request was made.
            intent.putExtra("videoUrl", feedResponse.getDownloadLink());
            intent.putExtra("video_id", selectedVideo.getVideoId());
            intent.putExtra("videoTitle", selectedVideo.getTitle());
            intent.putExtra("tweet_isverified", true);
            intent.putExtra("video_desc", selectedVideo.getDescription());
            intent.putExtra("related_vid", "viral in "+AppConfig.location.getCountry());
            intent.putExtra("video_thumbnail", selectedVideo.getExtraLargeImage());
            startActivity(intent);
            }catch (Exception e){
                // Parse and intent errors go to onFailure, which shows the error dialog.
                onFailure(e, requestType);
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, RequestType requestType) {
        rootView.findViewById(R.id.progress_holder).setVisibility(View.GONE);
        if (loadingDialog != null)
            loadingDialog.dismissDialog();
        // Uses the same message choice as the feed path: the internet text with no network,
        // otherwise the unknown-error text.
        activity.showDialog(-1, 1, false, !activity.isNetworkAvailable() ?
                activity.getString(R.string.internet) : getString(R.string.unknown_error));
    }

    @Override
    public void onVideoSelected(VideoItem video){


        try {
            selectedVideo = video;
            // The returned dialog is kept so that the reply or a failure can close it.
            loadingDialog = (SubscriptionDialog)activity.showDialog(-1, 1, false, "Preparing video views...");
            // Cleared so that a start after this selection does not reload the feed, unless
            // onCreateView runs again and sets it.
            viewReady = false;
            RequestParams requestParams = new RequestParams();
            requestParams.setRequestFrom(getString(R.string.string_constant_1));
            // The video id goes in the download-link field. onResponse recognises the reply
            // because its type is not JUST_IN_VIDEO_FEED.
            requestParams.setDownloadLink(video.getVideoId());
            requestParams.setTag("Viral%20Videos");
            requestParams.setPageIndex(pageIndex+"");
            if(AppConfig.location != null && AppConfig.location.getCity() != null && AppConfig.location.getCity() != null && AppConfig.location.getCity().length()>0) {
                requestParams.setCity(AppConfig.location.getCity());
            }
            HashMap<String, String > headers = new HashMap<>();
            headers.put("content-type", "application/json;charset=UTF-8");

            RequestTask requestTask = new RequestTask(activity, this, RequestType.JUST_IN_VIDEO_DOWNLOAD, requestParams, "getVideoDownloadLink2", headers, 5, false, "", "");
            requestTask.executeOnPool();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


}
