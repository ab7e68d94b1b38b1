/*
 * Base plain Activity with the same per-instance RoboSpice lifecycle as the action-bar variant. It
 * starts the SpiceManager in onCreate and wraps it in a SpiceRestManager. In onDestroy it cancels
 * requests, silences listeners and stops the manager. Neither field has an accessor, so subclasses
 * cannot reach them.
 */
package com.synoro.qwizard.android.core;

import android.app.Activity;
import android.os.Bundle;

import com.octo.android.robospice.SpiceManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestService;
import com.synoro.qwizard.android.core.utils.LogMe;

public class SpiceModActivity extends Activity {

    private final String TAG = SpiceModActivity.class.getSimpleName();
    private SpiceManager spiceManager = new SpiceManager(SpiceRestService.class);
    private SpiceRestManager spiceRestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);
        spiceRestManager = new SpiceRestManager(this.spiceManager);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before the manager is asked to stop, and the superclass teardown
        // runs last.
        spiceManager.cancelAllRequests();
        spiceManager.dontNotifyAnyRequestListeners();
        spiceManager.shouldStop();
        LogMe.d(TAG, "onDestroy called, cancelAllRequests() dontNotifyListeners()");
        super.onDestroy();
    }
}
