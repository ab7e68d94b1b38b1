/*
 * The single blocking load step that a spice request runs to produce its RestResponse.
 */
package com.synoro.qwizard.android.core.http.spice;

import com.synoro.qwizard.android.core.http.rest.RestResponse;

public interface SpiceRestOnLoad {
    public RestResponse loadData();
}
