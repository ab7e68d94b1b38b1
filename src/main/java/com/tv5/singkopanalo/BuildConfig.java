package com.tv5.singkopanalo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tv5.singkopanalo";
  public static final String BUILD_TYPE = "production";
  public static final String FLAVOR = "prodFlavor";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.0.16.1";

  public static final String API_VERSION = "/1.0";
  public static final boolean LOG_ENABLED = false; //TODO SET FALSE FOR PRODUCTION ONLY

  public static final int APP_SERVER = 2;// 0 dev(testserver), 1 stage, 2 production
  public static final int DB_VERSION = 1;
  public static final String SERVER_APP = "https://services.quizshow.example"; //Prod
  public static final String DEV_SERVER_APP = "https://stage-api.quizshow.example"; //Dev
  public static final String NTP_SERVER = "asia.pool.ntp.org";

  //AMAZON S3 SETTINGS
  public static final String AMAZON_S3_BUCKETNAME = "prod-app-bucket"; //Prod
  public static final String DEV_AMAZON_S3_BUCKETNAME = "dev-app-bucket"; //Dev
  public static final String AWS_AVATAR_FOLDER = "avatars";
  public static final String AWS_AVATAR_FILENAME = "avatar";
  public static final String GOOGLE_API_PROJ_NO = "YOUR_GOOGLE_PROJECT_NUMBER"; //Prod
  public static final String DEV_GOOGLE_API_PROJ_NO = "YOUR_DEV_GOOGLE_PROJECT_NUMBER"; //Dev
}
