/*
 * Main screen that first finds the device's public IP, then asks the server for that IP's
 * location, and only then builds six feed tabs, one titled with the detected country. The two
 * requests chain through onResponse: the FIND_MY_IP result starts the GET_MY_LOCATION request, and
 * that result is stored in the static AppConfig.location before the tabs are created.
 * loadingDialog is shown while this runs, and dismissLoading clears it when either request fails.
 * onCreateOptionsMenu replaces three menu items with animated custom views that handle their own
 * taps.
 */
package com.pelnerex.trenzvd.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.custom.TrenzifyTextView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.ads.AppActivity;
import app.util.AppConfig;
import app.event.RequestType;
import app.event.ServiceCallback;
import app.feed.EntertainmentFragment;
import app.feed.FeaturedFragment;
import app.feed.MusicFeedFragment;
import app.feed.NewsFeedFragment;
import app.feed.SportsFeedFragment;
import app.feed.SubscriptionDialog;
import app.feed.ViralFeedFragment;
import app.model.JsonResponse;
import app.model.LocationResponse;
import app.model.RequestParams;
import app.video.fetch.RequestTask;

import java.util.HashMap;

public class VideoTabActivity extends AppActivity implements ServiceCallback {

    /**
     * Created at the end of onCreate and read by the FIND_MY_IP branch of onResponse to change its
     * message, so that response must arrive after onCreate has returned.
     */
    public SubscriptionDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout_activity);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_title_bar,null);
        TrenzifyTextView mTitleTextView = (TrenzifyTextView) mCustomView.findViewById(R.id.title);
        mTitleTextView.setText(R.string.app_name);
        getSupportActionBar().setCustomView(mCustomView);

        Log.d("BASE URL", "http://checkip.amazonaws.com/");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        // Asks a public service that replies with the caller's IP address as plain text; that text
        // becomes the service response read in onResponse.
        RequestTask requestTask = new RequestTask(this, this, RequestType.FIND_MY_IP, "http://checkip.amazonaws.com/", "",headers, 2, false, "", "");
        requestTask.executeOnPool();

        loadingDialog = (SubscriptionDialog) showDialog(-1, 1, false, "Preparing video feed based on your current location and device language");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);


        final MenuItem mi = menu.findItem(R.id.action_show_ad);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the item keeps its plain menu view and gets no custom view
        // or animation.
        if (inflater != null) {
            View mArrowContainer = inflater.inflate(R.layout.ad_bulb_animation, null);
            mArrowContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Taps on an action view go to its own listener instead of
                    // onOptionsItemSelected; this one opens a dialog of kind 2 with the loading
                    // message.
                    showDialog(-1, 2, false, "Preparing video feed based on your current location and device language");

                }
            });

            mi.setActionView(mArrowContainer);

            // Start ad rotation
            ImageView lightningIcon = (ImageView) mArrowContainer.findViewById(R.id.ani_bg);
            lightningIcon.setVisibility(View.VISIBLE);
            Animation scaleBlink = AnimationUtils.loadAnimation(this, R.anim.index_bulb);
            scaleBlink.setRepeatMode(Animation.RESTART);
            // INFINITE with RESTART replays the blink from its start for as long as the view is
            // shown.
            scaleBlink.setRepeatCount(Animation.INFINITE);
            lightningIcon.startAnimation(scaleBlink);
        }

        // Rate app animation
        final MenuItem rateMeItem = menu.findItem(R.id.action_rate_me);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View mArrowContainerToo = inflater.inflate(R.layout.rate_start_animation, null);
            mArrowContainerToo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RatingDialog.Builder dialog = new RatingDialog.Builder(VideoTabActivity.this);
                    // The submitted feedback text is accepted and discarded.
                    dialog.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String text) {

                        }
                    });
                    RatingDialog ratingsDialog = dialog.build();
                    ratingsDialog.show();
                }
            });
            rateMeItem.setActionView(mArrowContainerToo);

            // Start icon rotation
            ImageView cogIcon = (ImageView) mArrowContainerToo.findViewById(R.id.ani_icon);
            cogIcon.setVisibility(View.VISIBLE);
            Animation cogRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            cogRotate.setRepeatMode(Animation.RESTART);
            cogRotate.setRepeatCount(Animation.INFINITE);
            cogIcon.startAnimation(cogRotate);

            ImageView lightningIconToo = (ImageView) mArrowContainerToo.findViewById(R.id.ani_bg);
            lightningIconToo.setVisibility(View.VISIBLE);
            Animation scaleBlinkToo = AnimationUtils.loadAnimation(this, R.anim.index_bulb);
            scaleBlinkToo.setRepeatMode(Animation.RESTART);
            scaleBlinkToo.setRepeatCount(Animation.INFINITE);
            lightningIconToo.startAnimation(scaleBlinkToo);
        }

        // Favorite activity animation
        final MenuItem addFavorite = menu.findItem(R.id.action_add_fav);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View mArrowContainerThree = inflater.inflate(R.layout.fav_button_layout, null);
            mArrowContainerThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the saved favorites list rather than changing any saved entry.
                    startActivity(new Intent(VideoTabActivity.this, FavoriteActivity.class));

                }
            });
            addFavorite.setActionView(mArrowContainerThree);

            // Start heart animation
            ImageView favIcon = (ImageView) mArrowContainerThree.findViewById(R.id.fav_icon);
            favIcon.setVisibility(View.VISIBLE);
            Animation heartBeatAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_beat);
            heartBeatAnimation.setRepeatMode(Animation.RESTART);
            heartBeatAnimation.setRepeatCount(Animation.INFINITE);

            final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
            animation.setDuration(300); // duration
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            // With REVERSE and three repeats, the fade runs four passes of 300 ms: visible,
            // hidden, visible, hidden, visible. The icon blinks twice over 1200 ms and ends fully
            // visible.
            animation.setRepeatCount(3); // Repeat animation three times
            animation.setRepeatMode(Animation.REVERSE);
            favIcon.startAnimation(animation);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_more_apps) {
            try {
                // Tries the store app's market URI first; if no app can handle it, the
                // ActivityNotFoundException opens the web store page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExamplePublisher")));
            }
        }
        // The parent's result is returned even after the more-apps item was handled here.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResponse(JsonResponse jsonResponse, RequestType requestType) {
        if (requestType == RequestType.FIND_MY_IP) {
            // Updates the message of the loading dialog that is already showing before the second
            // request starts.
            TextView textView = (TextView) loadingDialog.dialogView.findViewById(R.id.mesg);
            textView.setText("Getting video feeds for you ");
            // The raw response text, the IP address from the first request, is sent to
            // getIPDetails as the ipAddress parameter.
            String ipAdd=jsonResponse.getServiceResponse();
            RequestParams requestParams=new RequestParams();
            requestParams.setRequestFrom(getString(R.string.string_constant_1));
            requestParams.setIpAddress(ipAdd);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("content-type", "application/json;charset=UTF-8");

            RequestTask requestTask = new RequestTask(this, this, RequestType.GET_MY_LOCATION, requestParams, "getIPDetails", headers, 1, false, "", "");
            requestTask.executeOnPool();
        }
        if (requestType == RequestType.GET_MY_LOCATION) {

            // Stored in the static AppConfig.location, where it outlives this activity; the viral
            // tab title below reads its country from it.
            AppConfig.location = (LocationResponse) jsonResponse.getServiceResponse(LocationResponse.class);

            // Setup feed
            FragmentPagerItems.Creator builder = FragmentPagerItems.with(this);
            // Adds the featured, viral, news, sports, entertainment and music fragments in that
            // order; only the viral tab's title is built at run time.
            builder.add(R.string.featured, FeaturedFragment.class);
            builder.add(FragmentPagerItem.of("Viral in " + AppConfig.location.getCountry(), ViralFeedFragment.class));
            builder.add(R.string.news, NewsFeedFragment.class);
            builder.add(R.string.sports, SportsFeedFragment.class);
            builder.add(R.string.entertainment, EntertainmentFragment.class);
            builder.add(R.string.music, MusicFeedFragment.class);

            FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), builder.create());
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            // A limit of 6 with six pages creates every fragment up front and keeps all of them,
            // so switching tabs never rebuilds one.
            viewPager.setOffscreenPageLimit(6);

            SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
            viewPagerTab.setViewPager(viewPager);
        }
    }

    @Override
    public void onFailure(Throwable throwable, RequestType requestType) {
        // A failure of either request ends here: the loading dialog is closed and cleared, then
        // the error dialog picks the no-internet or generic message by network state.
        dismissLoading();
        showDialog(-1, 1, false, !isNetworkAvailable() ? getString(R.string.internet) : getString(R.string.unknown_error));
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            // Clearing the field makes a later call do nothing, so repeated failures never dismiss
            // the same dialog twice.
            loadingDialog = null;
        }
    }
}
