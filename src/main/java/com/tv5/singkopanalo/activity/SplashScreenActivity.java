/*
 * Shows a splash screen with a progress bar, fires a time-sync request against the configured NTP
 * host, and after a fixed 10-second delay hides the bar and finishes with a slide/fade transition.
 * The sync result does not affect timing: the connection-problem and response callbacks are empty,
 * so only the handler drives the exit.
 */
package com.tv5.singkopanalo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.rest.RestCallback;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestOnLoad;
import com.synoro.qwizard.android.core.http.spice.SpiceRestRequest;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.AppConfig;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloActivity;

public class SplashScreenActivity extends SingkoPanaloActivity {

    private SpiceRestManager restManager;
    private SpiceRestRequest request;
    private ProgressBar pgBar;

    private RestCallback listenerSyncTime;
    /**
     * Created on the thread that constructs the activity; holds the delayed exit runnable so
     * onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_splashscreen);
        pgBar = (ProgressBar) findViewById(R.id.splash_pgbar);

        restManager = getSpiceRestManager();

        listenerSyncTime = new ApiCallback(SplashScreenActivity.this) {


            @Override
            public void onRequestStart() {
                super.onRequestStart();

            }

            @Override
            public void onConnectionProblem() {

            }

            @Override
            public void onRequestResponse(RestResponse response) {

            }

        };
        callSyncTimeRequest();
        
        // The delay is 10000 ms; the exit runs whether or not the sync request has finished.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startLoginActivity();
            }
        }, 10000);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the user cannot dismiss the splash early.
        return;
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, so the exit cannot run after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void callSyncTimeRequest() {
        ApiParams httpRequestParams = new ApiParams();
        httpRequestParams.setNtpServer(AppConfig.HOST_NTP_SERVER);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(SplashScreenActivity.this,
                ApiTransactionType.SYNC_TIME, httpRequestParams);
        restManager.performRequest(loader, listenerSyncTime);
    }

    private void startLoginActivity() {
        pgBar.setVisibility(View.INVISIBLE);

        finish();

        // Called right after finish() so the slide-in-bottom and fade-out pair replaces the
        // default exit animation.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

}
