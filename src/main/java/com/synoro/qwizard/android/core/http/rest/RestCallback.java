/*
 * Base for code that listens to rest requests; every hook is an empty no-op, so subclasses
 * override only the events they need.
 */
package com.synoro.qwizard.android.core.http.rest;

public abstract class RestCallback {
    public void onRequestStart() {

    }

    public void onRequestCancelled() {

    }

    public void onRequestFailure() {

    }

    public void onRequestProgress() {

    }

    public void onRequestProgress(float progress) {

    }

    public void onRequestResponse(RestResponse restResponse) {

    }
}
