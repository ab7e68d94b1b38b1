package com.synoro.qwizard.android.core.utils.file;

import android.content.Context;

import com.synoro.qwizard.android.core.utils.LogMe;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * @return the app's cache directory on the external storage, the internal one when that is not mounted
     */
    public static File getAppCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static void copy(File src, File dst) {
        try {
            FileUtils.copyFile(src, dst);
        } catch (IOException e) {
            LogMe.e(TAG, "copy ERROR: " + e.toString());
        }
    }
}
