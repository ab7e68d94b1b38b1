/*
 * createRestLoader returns a SpiceRestOnLoad. Each time its loadData is called, it builds a
 * QwSpringHttpRequest for the captured context and transaction type, sets the class timeout,
 * executes it with the captured params, and returns that request's RestResponse.
 */
package com.synoro.qwizard.android.core.http.spring;

import android.content.Context;

import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spice.SpiceRestOnLoad;

/**
 * Spring http request loader
 */
public class QwSpringRestLoader {
    public static SpiceRestOnLoad createRestLoader(final Context ctx, final ApiTransactionType transactionType, final ApiParams apiParams) {
        return new SpiceRestOnLoad() {
            @Override
            public RestResponse loadData() {
                // A new request object is made on each loadData call, so repeated loads do not
                // share a request instance.
                QwSpringHttpRequest springHttpRequest = new QwSpringHttpRequest(ctx, transactionType);
                springHttpRequest.setRequestTimeout(QwSpringHttpRequest.TIMEOUT);
                springHttpRequest.executeHttpRequest(apiParams);
                return springHttpRequest.getRestResponse();
            }
        };
    }
}
