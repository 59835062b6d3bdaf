/*
 * Shows a paged video feed tagged entertainment in a RecyclerView, appending each page the server
 * returns and opening a player activity when a video is picked. onCreateView builds the list over
 * feedItems and sets isReady. onStart consumes that flag to add a banner ad, attach
 * EntertainmentScrollListener and request the first page. Feed and download-link requests both
 * answer through onResponse, told apart by RequestType, and errors end in onFailure's dialog.
 * pageIndex and lastVisiblePosition are shared with the scroll listener, which bumps the page and
 * calls loadFeed when the last item becomes visible.
 */
package app.feed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.ExoPlayerActivityNew;

import app.adapter.FeedAdapter;
import app.ads.AppActivity;
import app.event.RequestType;
import app.event.ServiceCallback;
import app.model.AppResponse;
import app.model.JsonResponse;
import app.model.RequestParams;
import app.model.VideoItem;
import app.util.AdManager;
import app.util.AppConfig;
import app.video.fetch.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EntertainmentFragment extends BaseFeedFragment implements ServiceCallback {
    public View rootView;
    /**
     * One-based page number sent with each feed request; only the scroll listener increments it.
     */
    public int pageIndex = 1;
    /**
     * Last visible adapter position the scroll listener has seen, so each position triggers at
     * most one load.
     */
    public int lastVisiblePosition = 0;
    /**
     * Backing list handed to FeedAdapter; pages are only appended to it.
     */
    public List<VideoItem> feedItems = new ArrayList<>();
    public FeedAdapter adapter;
    public AppActivity activity;
    public AppResponse feedResponse;
    public RecyclerView recyclerView;
    public FrameLayout adContainer;
    public VideoItem selectedVideo;
    /**
     * Dialog returned by showDialog while a download link is being fetched; it is dismissed on
     * response or failure.
     */
    public SubscriptionDialog progressDialog;
    /**
     * Set by onCreateView and cleared by onStart after its one-time setup and by onVideoSelected,
     * so returning from the player neither reloads the feed nor adds another ad.
     */
    public boolean isReady = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup runs once per created view; a later onStart, such as after the player closes,
        // finds the flag false and does nothing.
        if (isReady) {
            isReady = false;
            if (AdManager.getInstance().isAdsEnabled()) {
                adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
                AdView adView = new AdView(activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            }
            recyclerView.addOnScrollListener(new EntertainmentScrollListener(this));
            loadFeed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.fragment_other_feed, null);
        // The host must be an AppActivity; analytics, dialogs and requests all go through it.
        activity = (AppActivity) getActivity();
        isReady = true;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The adapter wraps feedItems directly, so appended items appear once the adapter is
        // notified.
        adapter = new FeedAdapter(this, feedItems, recyclerView, "Entertainment", "");
        recyclerView.setAdapter(adapter);
        isReady = true;
        // Logs a select_content analytics event naming this class each time the view is created.
        Bundle selectFeat = new Bundle();
        selectFeat.putString("item_id",  EntertainmentFragment.class.getName());
        selectFeat.putString("item_name", EntertainmentFragment.class.getName());
        selectFeat.putString("content_type", "page");
        activity.analytics.logEvent("select_content", selectFeat);
        return rootView;
    }

    public void onFeedLoaded(AppResponse response) {
        // If the page list is null or empty, items.get(0) throws before anything is appended and
        // the catch swallows it; the scroll listener is still attached afterwards.
        List<VideoItem> items = response.getSearch();
        // A new LinearLayoutManager is set on every page; the scroll listeners cast
        // getLayoutManager() to this type.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        try {
            Log.e("IndexValue", items.get(0).getTitle());
            // Example: with 20 items held and 20 arriving, curSize is 20, so the adapter is
            // notified at 20 and the list scrolls to row 20, the first new row.
            int curSize = feedItems.size();
            feedItems.addAll(items);
            if (adapter != null) {
                adapter.notifyItemInserted(curSize);
                recyclerView.scrollToPosition(curSize);
            }
        } catch (Exception ex) {

        }
        // Adds another listener for each page. All of them share fragment.lastVisiblePosition, so
        // only the first to see a new position acts on it.
        recyclerView.addOnScrollListener(new EntertainmentScrollListener(this));
    }

    /**
     * Builds the request for the current pageIndex and runs it on the pool; the answer returns to
     * onResponse as JUST_IN_VIDEO_FEED. Any exception while building is printed, and then no
     * request is sent.
     */
    public final void loadFeed() {
        try {
            RequestParams params = new RequestParams();
            params.setRequestFrom(getString(R.string.string_constant_1));
            // The unbraced ifs nest under the location check: with a country code only the code is
            // sent, otherwise country and city are sent.
            if (AppConfig.location != null)
            if (AppConfig.location.getCountryCode() == null) {
                params.setCountry(AppConfig.location.getCountry());
                params.setCity(AppConfig.location.getCity());
            } else {
                params.setCountryCode(AppConfig.location.getCountryCode());
            }

            params.setTag("entertainment");
            params.setLanguageCode(Locale.getDefault().getLanguage());
            params.setPageIndex(pageIndex + "");
            // A non-empty city is sent whichever branch ran above, so the city still goes out when
            // a country code is present.
            if (AppConfig.location != null)
                if (AppConfig.location.getCity() != null)
                    if (AppConfig.location.getCity().length() > 0)
                        params.setCity(AppConfig.location.getCity());
            HashMap<String, String> map = new HashMap<>();
            map.put("content-type", "application/json;charset=UTF-8");
            RequestTask task = new RequestTask(activity, this, RequestType.JUST_IN_VIDEO_FEED, params, "getJustInVideoAll", map, 1, false, "", "");
            task.executeOnPool();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(JsonResponse response, RequestType requestType) {
        // The progress holder is hidden for both request types before the response is read.
        rootView.findViewById(R.id.progress_holder).setVisibility(View.GONE);
        if (requestType == RequestType.JUST_IN_VIDEO_FEED) {
            try {
                // Any parse or append failure shows the no-internet or unknown-error dialog,
                // chosen by isNetworkAvailable.
                feedResponse = response.getServiceResponse(AppResponse.class);
                onFeedLoaded(feedResponse);
            } catch (Exception ex) {
                activity.showDialog(-1, 1, false, !activity.isNetworkAvailable() ?
                        activity.getString(R.string.internet) : getString(R.string.unknown_error));
            }
        } else {
            // Any other request type is the download-link answer for selectedVideo, which
            // onVideoSelected set before sending the request.
            try {
            feedResponse = response.getServiceResponse(AppResponse.class);
            try {
                if (progressDialog != null)
                    progressDialog.dismissDialog();
            } catch (Exception e) {
            }
            feedResponse = response.getServiceResponse(AppResponse.class);
            // The player gets the resolved link plus the selected item's id, title, description
            // and thumbnail, with related_vid fixed to entertainment.
            Intent intent = new Intent(activity, ExoPlayerActivityNew.class);
            intent.putExtra("videoUrl", feedResponse.getDownloadLink());
            intent.putExtra("video_id", selectedVideo.getVideoId());
            intent.putExtra("videoTitle", selectedVideo.getTitle());
            intent.putExtra("tweet_isverified", true);
            intent.putExtra("related_vid", "entertainment");
            intent.putExtra("video_desc", selectedVideo.getDescription());
            intent.putExtra("video_thumbnail", selectedVideo.getExtraLargeImage());
            startActivity(intent);
            } catch (Exception ex) {
                // Failures here reuse onFailure, which also dismisses the progress dialog.
                onFailure(ex, requestType);
            }
        }

    }

    @Override
    public void onFailure(Throwable t, RequestType requestType) {
        // Hides the progress holder and dismisses any download dialog, then shows the internet
        // message if the network is down, else the unknown-error message.
        rootView.findViewById(R.id.progress_holder).setVisibility(View.GONE);
        if (progressDialog != null)
            progressDialog.dismissDialog();
        activity.showDialog(-1, 1, false, !activity.isNetworkAvailable() ?
                activity.getString(R.string.internet) : getString(R.string.unknown_error));
    }

    @Override
    public void onVideoSelected(VideoItem item) {
        try {
            selectedVideo = item;
            isReady = false;
            item.getVideoId().startsWith("dm_");
            // The cast needs showDialog to return a SubscriptionDialog; any other type throws into
            // the catch, which only prints it, so no request is sent.
            progressDialog = (SubscriptionDialog) activity.showDialog(-1, 1, false, "Preparing video views...");
            RequestParams params = new RequestParams();
            params.setRequestFrom(getString(R.string.string_constant_1));
            // The video id travels in the download-link field of the request.
            params.setDownloadLink(item.getVideoId());
            params.setTag("entertainment");
            params.setPageIndex(pageIndex + "");
            if (AppConfig.location != null)
                if (AppConfig.location.getCity() != null)
                    if (AppConfig.location.getCity().length() > 0)
                        params.setCity(AppConfig.location.getCity());
            HashMap<String, String> map = new HashMap<>();
            map.put("content-type", "application/json;charset=UTF-8");
            RequestTask task = new RequestTask(activity, this, RequestType.JUST_IN_VIDEO_DOWNLOAD, params, "getVideoDownloadLink2", map, 5, false, "", "");
            task.executeOnPool();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
