/*
 * Base support Fragment that owns its own RoboSpice SpiceManager bound to SpiceRestService.
 * onCreate starts the manager against the host activity and wraps it in a SpiceRestManager; the
 * wrapper is public and the raw manager is only protected. onDestroy cancels requests, silences
 * listeners and stops the manager.
 */
package com.synoro.qwizard.android.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestService;
import com.synoro.qwizard.android.core.utils.LogMe;

public class SpiceModFragment extends Fragment {

    private final String TAG = SpiceModFragment.class.getSimpleName();
    private SpiceManager spiceManager = new SpiceManager(SpiceRestService.class);
    private SpiceRestManager spiceRestManager;

    // proxy for spice-rest-related operations
    public SpiceRestManager getSpiceRestManager() {
        return spiceRestManager;
    }

    // proxy for spice-related operations
    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() supplies the Context, so the fragment must already be attached when
        // onCreate runs.
        spiceManager.start(getActivity());
        spiceRestManager = new SpiceRestManager(this.spiceManager);
    }

    @Override
    public void onDestroy() {
        // The field is assigned at construction and is private, so it is non-null here.
        if(spiceManager != null) {
            LogMe.d(TAG, "onDestroy called, cancelAllRequests() dontNotifyListeners()");
            spiceManager.cancelAllRequests();
            spiceManager.dontNotifyAnyRequestListeners();
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
