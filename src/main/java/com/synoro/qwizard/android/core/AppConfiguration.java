/*
 * Static, non-final settings: backend base address, storage bucket and endpoint, avatar folder and
 * file name, a project number and a logging flag; any code may reassign them.
 */
package com.synoro.qwizard.android.core;

public class AppConfiguration
{
    public static String HOST = "https://services.quizbackend.example/1.0";

    public static String S3_BUCKET_NAME = "quiz-app-bucket";
    public static String S3_ENDPOINT = "https://s3.amazonaws.com";
    public static String S3_BUCKET_AVATAR_FOLDER = "avatars";
    public static String AVATAR_FILENAME = "avatar";

    public static String GOOGLE_API_PROJ_NUMBER = "YOUR_GOOGLE_API_PROJECT_NUMBER";
    public static boolean ENABLE_LOG = true;
}
