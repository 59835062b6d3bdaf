/*
 * Splash screen that animates the app name, then after a 4000 ms delay closes itself and opens the
 * tab screen. onDestroy removes the pending task, so leaving the splash early cancels the launch
 * instead of opening the tab screen later.
 */
package com.pelnerex.trenzvd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.custom.TrenzifyTextView;

import app.ads.AppActivity;

public class SplashActivity extends AppActivity {

    public Handler delayHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // The action bar is hidden so the splash fills the screen.
        getSupportActionBar().hide();

        TrenzifyTextView appNameText=(TrenzifyTextView)findViewById(R.id.app_name_text);
        appNameText.animateText(getString(R.string.app_name));
        delayHandler.postDelayed(launchHomeTask,4000);
    }

    public Runnable launchHomeTask = new Runnable() {
        @Override
        public void run() {
            finish();
            startActivity(new Intent(SplashActivity.this,VideoTabActivity.class));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacks(launchHomeTask);
    }
}
