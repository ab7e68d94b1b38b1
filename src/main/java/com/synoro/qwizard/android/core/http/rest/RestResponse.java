package com.synoro.qwizard.android.core.http.rest;

/**
 * Generic response from a rest call.
 */
public interface RestResponse {
    /**
     * The success flag has a setter as well as a getter, so it can change after the response is
     * built.
     */
    public boolean isReqSuccess();

    public void setReqSuccess(boolean reqSuccess);

    public int getCode();

    public String getCodeMessage();

    public String getResponseMessage();
}
