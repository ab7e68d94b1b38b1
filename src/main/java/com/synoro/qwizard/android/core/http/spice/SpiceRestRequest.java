/*
 * One RoboSpice request that yields a RestResponse: the library calls loadDataFromNetwork on its
 * worker, and that call simply runs the supplied loader.
 */
package com.synoro.qwizard.android.core.http.spice;

import com.octo.android.robospice.request.SpiceRequest;
import com.synoro.qwizard.android.core.http.rest.RestCallback;
import com.synoro.qwizard.android.core.http.rest.RestResponse;

/**
 * RoboSpice request whose network call is the given loader.
 */
public class SpiceRestRequest extends SpiceRequest<RestResponse> {
    private SpiceRestOnLoad loader;

    public SpiceRestRequest(SpiceRestOnLoad loader, RestCallback restCallback) {
        super(RestResponse.class);
        this.loader = loader;
    }

    /**
     * Whatever the loader returns or throws goes straight back to RoboSpice, and a thrown
     * exception makes the request fail.
     */
    @Override
    public RestResponse loadDataFromNetwork() throws Exception {
        return loader.loadData();
    }
}
