/*
 * performRequest wraps the loader and callback in a SpiceRestRequest, signals start on the
 * callback, and hands the request to the SpiceManager. A listener built on the same callback
 * receives the result.
 */
package com.synoro.qwizard.android.core.http.spice;

import com.octo.android.robospice.SpiceManager;
import com.synoro.qwizard.android.core.http.rest.RestCallback;

/**
 * Runs rest requests through a SpiceManager and forwards results to a RestCallback.
 */
public class SpiceRestManager {
    private SpiceManager spiceManager;
    private RestCallback restCallback;

    public SpiceRestManager(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
    }

    private void setRestCallback(RestCallback restCallback) {
        this.restCallback = restCallback;
    }

    public void performRequest(SpiceRestOnLoad loader, RestCallback restCallback) {
        SpiceRestRequest restSpiceRequest = new SpiceRestRequest(loader, restCallback);
        setRestCallback(restCallback);
        // Start is signalled before execute, so the callback sees onRequestStart before any result
        // from that request.
        restCallback.onRequestStart();
        SpiceRestListener requestListener = new SpiceRestListener(restCallback);
        spiceManager.execute(restSpiceRequest, requestListener);
    }

    public void cancelAllRequests() {
        if (spiceManager != null) {
            // Listeners are detached before cancelling, so the cancelled requests send no failure
            // notice to their callbacks; the null check makes this a no-op when built without a
            // manager.
            spiceManager.dontNotifyAnyRequestListeners();
            spiceManager.cancelAllRequests();
        }
    }}
