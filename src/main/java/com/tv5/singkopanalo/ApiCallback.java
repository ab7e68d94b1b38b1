package com.tv5.singkopanalo;

import android.content.Context;

import com.synoro.qwizard.android.core.SpiceModActionbarActivity;
import com.synoro.qwizard.android.core.http.api.ApiStatusCode;
import com.synoro.qwizard.android.core.http.rest.RestCallback;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.tv5.singkopanalo.dialogs.DialogHelper;
import com.tv5.singkopanalo.dialogs.MessageResource;

/**
 * Base callback that turns transport failures and unhandled status codes into dialogs. The context
 * is used both for dialogs and as the activity.
 */
public abstract class ApiCallback extends RestCallback {

    private static final String TAG = ApiCallback.class.getSimpleName();

    private Context ctx;

    public ApiCallback(Context ctx) {
        super();
        this.ctx = ctx;

    }

    //methods that are not handled per api should be handled by this client callback
    //this is for no internet connection response
    public void onConnectionProblem() {
        LogMe.d(TAG, "QwizardRequestCallback onConnectionProblem");

        DialogHelper.showDlg(ctx, MessageResource.Type.NETWORK_PROBLEM, false, null);

    }

    //use to differentiate with the response from qwizard server.
    //calling this could means that there's no wifi connection and etc..
    @Override
    public void onRequestFailure() {
        LogMe.d(TAG, "QwizardRequestCallback onRequestFailure");
        super.onRequestFailure();
        onConnectionProblem();
    }

    /**
     * Runs for every response the base class delivers, whatever its status code. Each one restarts
     * the idle count that drives session expiry.
     */
    @Override
    public void onRequestResponse(RestResponse restResponse) {
        super.onRequestResponse(restResponse);
        //if there's no error, user is playing, reset the session timer
        if(ctx !=null) {
            // When non-null, ctx must be a SpiceModActionbarActivity, because it is cast here.
            SpiceModActionbarActivity activity = (SpiceModActionbarActivity) ctx;
            SingkoPanaloApp app = (SingkoPanaloApp) activity.getApplicationContext();
            app.resetTimeForSession();
        }

    }
    /**
     * UNPLAYABLE shows the server's own message text. The other codes show a fixed message
     * resource.
     */
    public void evaluateUnhandledResponse(RestResponse response) {
        LogMe.d(TAG, "QwizardRequestCallback evaluateOtherResponse");
        int statusCode = response.getCode();

        if (statusCode == ApiStatusCode.SERVICE_UNAVAILABLE.getCode()) {
            DialogHelper.showDlg(ctx, MessageResource.Type.SERVICE_UNAVAILABLE, false, null);
        } else if (statusCode == ApiStatusCode.UNPLAYABLE.getCode()) {
            DialogHelper.showDlg(ctx, response.getCodeMessage(), false, null);
        } else if (statusCode == ApiStatusCode.REQUEST_TIMEOUT.getCode() ||
                statusCode == ApiStatusCode.GATEWAY_TIMEOUT.getCode() ||
                statusCode == ApiStatusCode.BAD_GATEWAY.getCode() ) {
            DialogHelper.showDlg(ctx, MessageResource.Type.NETWORK_PROBLEM, false, null);
        } else {
            DialogHelper.showDlg(ctx, MessageResource.Type.NETWORK_PROBLEM, false, null);
        }
    }
}
