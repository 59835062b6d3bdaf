/*
 * Shows a list of videos tagged "news" that loads one page at a time, and opens a player for the
 * video the user taps. onCreateView builds the list over videoList and sets needsLoad. The first
 * onStart after that adds the banner and a NewsScrollListener, then calls loadFeed. The
 * JUST_IN_VIDEO_FEED reply comes through onResponse into appendVideos. The scroll listener shares
 * pageIndex and lastItemCount with this fragment and asks for later pages. Tapping a video stores
 * selectedVideo and requests a download link, and onResponse combines the two into the Intent that
 * starts the player.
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

import app.ads.AppActivity;
import app.adapter.FeedAdapter;
import app.util.AdManager;
import app.util.AppConfig;
import app.event.RequestType;
import app.event.ServiceCallback;
import app.model.AppResponse;
import app.model.JsonResponse;
import app.model.RequestParams;
import app.model.VideoItem;
import app.video.fetch.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewsFeedFragment extends BaseFeedFragment implements ServiceCallback {

  public View rootView;
  public FrameLayout adContainer;
  public FeedAdapter adapter;
  public VideoItem selectedVideo;
  public RecyclerView recyclerView;
  /**
   * Set by onCreateView and cleared by the next onStart, so setup and the first request run once
   * for each created view.
   */
  public boolean needsLoad = false;
  public AppActivity activity;
  public AppResponse searchResponse;
  /**
   * Page number sent to the server, starting at 1 and incremented only by the scroll listener.
   */
  public int pageIndex = 1;
  /**
   * Last visible position the scroll listener acted on; a page is requested only after it changes.
   */
  public int lastItemCount = 0;
  public SubscriptionDialog loadingDialog;
  /**
   * Shared with FeedAdapter from onCreateView; pages are appended to it and it is never cleared
   * here.
   */
  public List<VideoItem> videoList = new ArrayList<>();

  @Override
  public void onResume() {
    super.onResume();
  }

  // Shows the banner and starts loading once the view has been created.
  @Override
  public void onStart() {
    super.onStart();
    if (needsLoad) {
      needsLoad = false;
      if (AdManager.getInstance().isAdsEnabled()) {
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
        AdView adView =
            new AdView(this.activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();
      }
      recyclerView.addOnScrollListener(new NewsScrollListener(this));
      loadFeed();
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_other_feed, null);
    activity = (AppActivity) getActivity();
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    adapter = new FeedAdapter(this, videoList, recyclerView, "News", "");
    recyclerView.setAdapter(adapter);
    needsLoad = true;

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, NewsFeedFragment.class.getName());
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, NewsFeedFragment.class.getName());
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
    // Records a SELECT_CONTENT event with this class name as item id and name on every view
    // creation.
    activity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    return rootView;
  }

  public void appendVideos(final AppResponse videoResponse) {

    final List<VideoItem> videoList = videoResponse.getSearch();
    // The old size is the position of the first new item. With 15 items and 10 more arriving, len
    // is 15, and the view scrolls to position 15.
    int len = this.videoList.size();
    // If getSearch returns null, addAll throws, and the catch in onResponse shows an error dialog.
    this.videoList.addAll(videoList);

    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    // Replaced on every page; NewsScrollListener relies on it being a LinearLayoutManager.
    recyclerView.setLayoutManager(layoutManager);

    RecyclerView.Adapter adapter = this.adapter;

    if (adapter != null) {
      adapter.notifyItemInserted(len);
      recyclerView.scrollToPosition(len);
    }
    // Adds another listener on every page. Because all of them update the shared lastItemCount,
    // only the first one to see a new position can start a load.
    recyclerView.addOnScrollListener(new NewsScrollListener(this));
  }

  public final void loadFeed() {
    try {

      RequestParams requestParams = new RequestParams();
      requestParams.setRequestFrom(getString(R.string.string_constant_1));
      // Without a location nothing is added here. A missing country code sends the country and
      // city; a present one sends only the code.
      if (AppConfig.location != null)
      if (AppConfig.location.getCountryCode() == null) {
        requestParams.setCountry(AppConfig.location.getCountry());
        requestParams.setCity(AppConfig.location.getCity());
      } else {
        requestParams.setCountryCode(AppConfig.location.getCountryCode());
      }

      requestParams.setTag("news");
      requestParams.setLanguageCode(Locale.getDefault().getLanguage());
      // Sent as text, so page 3 goes out as "3".
      requestParams.setPageIndex("" + pageIndex);
      // A non-empty city is added even when only the country code was set above.
      if (AppConfig.location != null
          && AppConfig.location.getCity() != null
          && AppConfig.location.getCity().length() > 0) {
        requestParams.setCity(AppConfig.location.getCity());
      }

      HashMap<String, String> requestHeaders = new HashMap<String, String>();
      requestHeaders.put("content-type", "application/json;charset=UTF-8");

      // This fragment is the callback, and JUST_IN_VIDEO_FEED selects the append branch of
      // onResponse.
      new RequestTask(
              activity,
              this,
              RequestType.JUST_IN_VIDEO_FEED,
              requestParams,
              "getJustInVideoAll",
              requestHeaders,
              1,
              false,
              "",
              "")
          .executeOnPool();

    } catch (Exception e) {
      // A failure while building the request is printed, and no request goes out.
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(Throwable t, RequestType requestType) {
    rootView.findViewById(R.id.progress_holder).setVisibility(View.GONE);
    // loadingDialog is set only by onVideoSelected, so it is null until a video is chosen.
    if (loadingDialog != null) {
      loadingDialog.dismissDialog();
    }
    // Shows the internet message when no network is available, otherwise the generic error.
    activity.showDialog(-1, 1, false, !activity.isNetworkAvailable()
        ? activity.getString(R.string.internet) : getString(R.string.unknown_error));
  }

  @Override
  public void onResponse(JsonResponse response, RequestType requestType) {
    rootView.findViewById(R.id.progress_holder).setVisibility(View.GONE);
    // Only feed replies are appended; any other type is treated as a download-link reply.
    if (requestType == RequestType.JUST_IN_VIDEO_FEED) {
      try {

        searchResponse = (AppResponse) response.getServiceResponse(AppResponse.class);
        appendVideos(searchResponse);
      } catch (Exception e) {
        // Errors while parsing or appending choose their message by connectivity, as onFailure
        // does.
        if (!activity.isNetworkAvailable()) {
          activity.showDialog(
              -1, 1, false, activity.getString(R.string.internet));
        } else {
          activity.showDialog(
              -1, 1, false, getString(R.string.unknown_error));
        }
      }
    } else {
      // Kept in its own try so a failing dismissal cannot block the player launch below.
      try {
        if (loadingDialog != null) {
          loadingDialog.dismissDialog();
        }
      } catch (Exception e) {
      }
      try {
      // An exception while parsing or building the Intent falls to onFailure, which clears the
      // spinner and shows the error dialog.
      searchResponse = (AppResponse) response.getServiceResponse(AppResponse.class);
      Intent intent = new Intent(activity, ExoPlayerActivityNew.class);
      // The extras are read back under these exact keys; "related_vid" is "news" for this feed.
      intent.putExtra("videoUrl", searchResponse.getDownloadLink());
      intent.putExtra("video_id", selectedVideo.getVideoId());
      intent.putExtra("videoTitle", selectedVideo.getTitle());
      intent.putExtra("tweet_isverified", true);
      intent.putExtra("video_desc", selectedVideo.getDescription());
      intent.putExtra("related_vid", "news");
      intent.putExtra("video_thumbnail", selectedVideo.getExtraLargeImage());
      startActivity(intent);
      } catch (Exception e) {
        onFailure(e, requestType);
      }
    }
  }

  @Override
  public void onVideoSelected(VideoItem video) {
    try {
      // onResponse later reads this video's id, title, description and thumbnail to fill in the
      // player Intent.
      selectedVideo = video;
      // A dialog of any other type makes the cast throw; the catch prints it and the request is
      // never made.
      loadingDialog =
          (SubscriptionDialog)
              activity.showDialog(
                  -1, 1, false, "Preparing video views...");
      // Prevents onStart from repeating the banner and the first load when the fragment restarts
      // after the player.
      needsLoad = false;

      RequestParams requestParams = new RequestParams();
      requestParams.setRequestFrom(getString(R.string.string_constant_1));
      requestParams.setDownloadLink(video.getVideoId());
      requestParams.setTag("news");
      requestParams.setPageIndex("" + pageIndex);
      if (AppConfig.location != null
          && AppConfig.location.getCity() != null
          && AppConfig.location.getCity().length() > 0) {
        requestParams.setCity(AppConfig.location.getCity());
      }

      HashMap<String, String> requestHeaders = new HashMap<String, String>();
      requestHeaders.put("content-type", "application/json;charset=UTF-8");

      // The type JUST_IN_VIDEO_DOWNLOAD sends the reply into the player branch of onResponse.
      new RequestTask(
              activity,
              this,
              RequestType.JUST_IN_VIDEO_DOWNLOAD,
              requestParams,
              "getVideoDownloadLink2",
              requestHeaders,
              5,
              false,
              "",
              "")
          .executeOnPool();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
