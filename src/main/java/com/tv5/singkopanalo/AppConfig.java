/*
 * Chooses the API host from the build's APP_SERVER setting and an optional custom server, then
 * picks the S3 bucket and Google project number that match that host. SingkoPanaloApp.onCreate
 * calls setUpConfig, which must run after any setAppCustomServer call and before anything reads
 * AppConfiguration.HOST.
 */
package com.tv5.singkopanalo;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;

public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();
    // Qwizard app url constants
    public static final String HOST_PROD_SERVER = BuildConfig.SERVER_APP;
    public static final String HOST_DEV_SERVER = BuildConfig.DEV_SERVER_APP;
    public static final String HOST_VERSION = BuildConfig.API_VERSION;
    public static final String HOST_NTP_SERVER = BuildConfig.NTP_SERVER;

    public static final int APP_SERVER = BuildConfig.APP_SERVER;  // 0 dev, 1 stage, 2 production
    public static final int DB_VERSION = BuildConfig.DB_VERSION;

    /**
     * Read only when APP_SERVER is 0, and setting it does not rerun setUpConfig.
     */
    private static String customServer = null;

    /**
     * this method is called in SingkoPanaloApp's onCreate
     * */
    public static void setUpConfig(){

        AppConfiguration.ENABLE_LOG = (BuildConfig.LOG_ENABLED?true:false);
        int appServer = APP_SERVER;

        //set up server
        if(appServer == 0){
            //dev
            if(!FieldValidator.isStringValid(customServer))
                AppConfiguration.HOST = HOST_DEV_SERVER + HOST_VERSION;
            else if(customServer.contains(HOST_PROD_SERVER)) { //if custom server is same to prod server
                // The production check comes first, so a custom value containing both server
                // strings maps to production. A value matching neither is used as given with
                // HOST_VERSION appended, so X becomes X followed by "/1.0".
                AppConfiguration.HOST = HOST_PROD_SERVER + HOST_VERSION;
            } else if(customServer.contains(HOST_DEV_SERVER)) {
                AppConfiguration.HOST = HOST_DEV_SERVER + HOST_VERSION;
            } else
                AppConfiguration.HOST = customServer + HOST_VERSION;

        } else if(appServer == 1) {
            //stage
            AppConfiguration.HOST = HOST_DEV_SERVER + HOST_VERSION;
        } else if(appServer == 2){
            //prod
            AppConfiguration.HOST = HOST_PROD_SERVER + HOST_VERSION;
        }
        // An APP_SERVER other than 0, 1 or 2 leaves HOST at whatever value it already had.
        LogMe.d(TAG, "setUpConfig AppConfiguration.HOST = " + AppConfiguration.HOST);
        // Both helpers read AppConfiguration.HOST, so they must run after the host is set above.
        setAppGoogleProjNumber(appServer);
        setAppS3Bucket(appServer);

    }

    public static void setAppCustomServer(String customServerUrl){
        customServer = customServerUrl;
        LogMe.d(TAG, "setAppCustomServer  customServer = " + customServer);
    }


    public static void setAppS3Bucket(int appServer) {
        // Production resources are chosen for a production build or for any host containing the
        // production server string, such as a dev build pointed at production.
        if(appServer == 2 || AppConfiguration.HOST.contains(HOST_PROD_SERVER))
            AppConfiguration.S3_BUCKET_NAME = BuildConfig.AMAZON_S3_BUCKETNAME;
        else
            AppConfiguration.S3_BUCKET_NAME = BuildConfig.DEV_AMAZON_S3_BUCKETNAME;
        LogMe.d(TAG, "setAppS3Bucket S3_BUCKET_NAME = " +AppConfiguration.S3_BUCKET_NAME);

    }

    public static void setAppGoogleProjNumber(int appServer) {
        if(appServer == 2 || AppConfiguration.HOST.contains(HOST_PROD_SERVER))
            AppConfiguration.GOOGLE_API_PROJ_NUMBER = BuildConfig.GOOGLE_API_PROJ_NO;
        else
            AppConfiguration.GOOGLE_API_PROJ_NUMBER = BuildConfig.DEV_GOOGLE_API_PROJ_NO;
        LogMe.d(TAG, "setAppGoogleProjNumber GOOGLE_API_PROJ_NUMBER = " + AppConfiguration.GOOGLE_API_PROJ_NUMBER);
    }
}
