/*
 * Keeps a static list of live activities and moves the signed-in player, session token and server
 * host between the application object and an activity's saved-state Bundle. An activity calls
 * restoreSavedInstance from onCreate, saveInstanceState from onSaveInstanceState and
 * activityOnDestroy from onDestroy, so the list holds the activities created and not yet
 * destroyed. On low memory, removeAllStackActivity finishes every activity in that list.
 * activityOnActivityResult relays a result to each fragment of the activity.
 */
package com.tv5.singkopanalo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.SpiceModActionbarActivity;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;

import java.util.ArrayList;

public class ActivitySavedInstance {
    private static final String TAG = ActivitySavedInstance.class.getSimpleName();

    public static final String STATE_USEROBJ = "userObj";
    public static final String STATE_SESSIONTOKEN = "sessionToken";
    /**
     * Bundle keys shared by save and restore. A value is written under a key only when it is
     * present, and restore skips any key that is absent.
     */
    public static final String STATE_HOST_CUSTOM = "serverUrl";

    /**
     * Static, so it outlives any single activity. An entry is added on every restore call, with or
     * without saved state, and removed in activityOnDestroy.
     */
    private static ArrayList<SpiceModActionbarActivity> activityStack = new ArrayList<SpiceModActionbarActivity>();

    public static void restoreSavedInstance(SpiceModActionbarActivity activity, Bundle savedInstanceState) {

        activityStack.add(activity); //adds all activity that uses this method
        if(savedInstanceState != null) {
            LogMe.d(TAG, "restoreSavedInstance savedInstanceState not null");
            SingkoPanaloApp appCtx = (SingkoPanaloApp) activity.getApplicationContext();

            if (savedInstanceState.getString(STATE_USEROBJ) != null) {
                String jsonPlayer = savedInstanceState.getString(STATE_USEROBJ);
                Player playerObj = JsonParser.parseToPlayer(jsonPlayer);
                appCtx.setPlayer(playerObj);
            }
            if (savedInstanceState.getString(STATE_SESSIONTOKEN) != null) {
                String sessionToken = savedInstanceState.getString(STATE_SESSIONTOKEN);
                appCtx.setSessionToken(sessionToken);
            }
            if (savedInstanceState.getString(STATE_HOST_CUSTOM) != null ) { //restores the server that was in use
                String serverUrl = savedInstanceState.getString(STATE_HOST_CUSTOM);
                // Restoring HOST here overrides the value AppConfig.setUpConfig worked out at
                // application start, so a recreated process keeps talking to the server it used
                // before.
                AppConfiguration.HOST = serverUrl;
            }
        }
    }
    public static void saveInstanceState(Activity activity, Bundle outState) {
        LogMe.d(TAG, "onSaveInstanceState called");

        String sessionToken = ((SingkoPanaloApp)activity.getApplicationContext()).getSessionToken();
        Player playerObj = ((SingkoPanaloApp)activity.getApplicationContext()).getPlayer();
        if(playerObj != null) {
            outState.putString(STATE_USEROBJ, JsonParser.parseFromPlayer(playerObj));
        }
        // Empty or invalid tokens and hosts are not written, so a later restore leaves the
        // application's current values in place for them.
        if(FieldValidator.isStringValid(sessionToken)) {
            outState.putString(STATE_SESSIONTOKEN, sessionToken);
        }
        if(FieldValidator.isStringValid(AppConfiguration.HOST)) {
            outState.putString(STATE_HOST_CUSTOM, AppConfiguration.HOST);
        }
    }

    public static void activityOnDestroy(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * this method is called from the application's onLowMemory
     * */
    public static void removeAllStackActivity() {
        LogMe.d(TAG, "removeAllStackActivity() called");
        if(activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Passes the result to every non-null fragment of the support fragment manager, so a fragment
     * that started a request through its activity still receives the outcome.
     */
    public static void activityOnActivityResult(SpiceModActionbarActivity activity, int requestCode, int resultCode, Intent data) {
        if (activity.getSupportFragmentManager() != null && activity.getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
