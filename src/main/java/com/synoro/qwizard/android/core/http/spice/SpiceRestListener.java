/*
 * Adapts a RestCallback to RoboSpice's listener interface: a successful spice request passes its
 * RestResponse to onRequestResponse, and a failure calls onRequestFailure.
 */
package com.synoro.qwizard.android.core.http.spice;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.synoro.qwizard.android.core.http.rest.RestCallback;
import com.synoro.qwizard.android.core.http.rest.RestResponse;

public class SpiceRestListener implements RequestListener<RestResponse> {
    RestCallback restCallback;

    /**
     * Constructor.
     * @param restCallback callback for the rest call
     */
    public SpiceRestListener(RestCallback restCallback) {
        this.restCallback = restCallback;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // The SpiceException is dropped, so the callback learns only that the request failed, not
        // why.
        this.restCallback.onRequestFailure();
    }

    @Override
    public void onRequestSuccess(RestResponse httpResponse) {
        this.restCallback.onRequestResponse(httpResponse);
    }
}
