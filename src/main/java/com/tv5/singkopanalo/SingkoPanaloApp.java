/*
 * Holds app-wide session state: the player, the session token, the upload credentials and the
 * current screen, plus an idle-minute counter driven by a Handler. startTimerForSession posts a
 * runnable that adds one to the counter each minute until it reaches SESSION_EXPIRY. ApiCallback
 * resets the counter to zero through resetTimeForSession on each response, and activities compare
 * it against SESSION_EXPIRY on resume. clearCacheObj and stopTimerForSession end the session on
 * logout or expiry.
 */
package com.tv5.singkopanalo;

import android.app.Application;
import android.os.Handler;

import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.aws.AmazonS3Credentials;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.PreferenceHelper;

public class SingkoPanaloApp extends Application {

    private final String TAG = SingkoPanaloApp.class.getSimpleName();
    public static final int SESSION_EXPIRY = 60; //in min
    private Handler mTimer;
    private Runnable runnable;
    private boolean isRunAgainTimer = true;  //we use this to kill the runnable timer
    private int ELAPSED_TIME_SESSION_NOT_USED = 0;

    private Player playerObj;
    private String sessionToken;
    private AmazonS3Credentials awsUploadCredentials;
    public static VisibleScreen CURR_SCREEN = VisibleScreen.LOGIN;

    public SingkoPanaloApp(){
        // A Handler built with no arguments binds to the looper of the creating thread, which is
        // the main thread for the Application, so the timer runnable runs on the UI thread.
        mTimer = new Handler();
        playerObj = new Player();
        sessionToken = "";
        awsUploadCredentials = new AmazonS3Credentials();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        //init config
        AppConfig.setUpConfig();
        PreferenceHelper.init(this); //shared preferences

        setPlayer(new Player()); //some global objects need to be initialized
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Finishes every activity registered through ActivitySavedInstance.
        ActivitySavedInstance.removeAllStackActivity();
    }

    public void startTimerForSession(){
        LogMe.d(TAG, "startTimeForSession called");
        stopTimerForSession(); // the timer of an earlier session (logged out or expired) is stopped for good
        // Set back to true after the stop so the new runnable can repost itself.
        isRunAgainTimer = true;
        runnable = new Runnable() {

            @Override
            public void run() {
                // counts the idle minutes until the session expires
                ELAPSED_TIME_SESSION_NOT_USED++;
                // Reposting stops the minute the count reaches SESSION_EXPIRY, or once the flag
                // has been cleared. After the 60th run the count is 60, so the next onResume shows
                // the expiry dialog.
                if (ELAPSED_TIME_SESSION_NOT_USED < SESSION_EXPIRY && isRunAgainTimer) {
                    LogMe.d(TAG, "ELAPSED_TIME_SESSION_NOT_USED: " + ELAPSED_TIME_SESSION_NOT_USED + " mins.");
                    mTimer.postDelayed(this, 60 * 1000);
                } else {
                    isRunAgainTimer = false;
                }
            }
        };
        mTimer.postDelayed(runnable, 60*1000);
    }

    public void resetTimeForSession(){
        ELAPSED_TIME_SESSION_NOT_USED = 0;
    }

    public void stopTimerForSession(){
        LogMe.d(TAG, "stopTimerForSession called");
        ELAPSED_TIME_SESSION_NOT_USED = 0;
        isRunAgainTimer = false;
        if(mTimer!=null && runnable!=null)
            mTimer.removeCallbacks(runnable);
    }

    public int getTimerForSessionElapsedTime(){
        return ELAPSED_TIME_SESSION_NOT_USED;
    }

    public void setPlayer(Player player){
        this.playerObj = player;
    }
    public Player getPlayer(){
        return this.playerObj;
    }
    public void setSessionToken(String token) {
        this.sessionToken = token;
    }
    public String getSessionToken() {
        return this.sessionToken;
    }
    public AmazonS3Credentials getAwsUploadCredentials() { return this.awsUploadCredentials; }
    public void setAwsUploadCredentials(AmazonS3Credentials s3Credentials) { this.awsUploadCredentials = s3Credentials; }


    public void clearCacheObj() { //clear objects when when user logout or session expired
        LogMe.d(TAG, "clearCacheObj called");
        // Clearing the flag without removing the callback lets a runnable already posted run once
        // more, add one to the count, and then stop. playerObj is left unchanged.
        isRunAgainTimer = false;
        resetTimeForSession();
        sessionToken = "";
        awsUploadCredentials = new AmazonS3Credentials();
        CURR_SCREEN = VisibleScreen.LOGIN;
    }

    /**
     * Read through the static CURR_SCREEN field, which clearCacheObj resets to LOGIN.
     */
    public enum VisibleScreen {
        LOGIN,
        FAQ,
        REGISTER,
        PROFILE,
        PROFILE_UPDATE,
        UPDATE_PASSWORD,
        GAME_PLAY
    }
}
