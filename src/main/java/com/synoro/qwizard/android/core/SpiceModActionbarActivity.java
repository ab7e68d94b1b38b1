/*
 * Base action-bar activity that owns one RoboSpice SpiceManager per instance, bound to
 * SpiceRestService. onCreate starts the manager and wraps it in a SpiceRestManager, which
 * subclasses reach through the two getters. onDestroy cancels pending requests, stops listener
 * callbacks and asks the manager to stop, all before the superclass teardown runs.
 */
package com.synoro.qwizard.android.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.octo.android.robospice.SpiceManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestService;
import com.synoro.qwizard.android.core.utils.LogMe;

public class SpiceModActionbarActivity extends AppCompatActivity {

    private final String TAG = SpiceModActionbarActivity.class.getSimpleName();
    private SpiceManager spiceManager = new SpiceManager(SpiceRestService.class);
    private SpiceRestManager spiceRestManager;

    // proxy for spice-related operations
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    // proxy for spice-rest-related operations
    public SpiceRestManager getSpiceRestManager() {
        return spiceRestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);
        // Built only after start, so getSpiceRestManager returns null if called before onCreate
        // has run.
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
        // Requests are cancelled and listeners silenced first, so no result is delivered to the
        // activity being destroyed.
        spiceManager.cancelAllRequests();
        spiceManager.dontNotifyAnyRequestListeners();
        spiceManager.shouldStop();
        LogMe.d(TAG, "onDestroy called, cancelAllRequests() dontNotifyListeners()");
        super.onDestroy();
    }
}
