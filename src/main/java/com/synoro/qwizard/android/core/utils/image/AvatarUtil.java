package com.synoro.qwizard.android.core.utils.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.file.FileUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The player's avatar files: the temp avatar holds a newly picked image (camera or gallery)
 * until it is uploaded, the player avatar a copy of the uploaded one.
 */
public class AvatarUtil {

    private static final String TAG = AvatarUtil.class.getSimpleName();

    private static final int REQ_CHOOSE_AVATAR = 7301;
    private static final String FILENAME_PLAYER_AVATAR = "avatar.jpg";
    private static final String FILENAME_TEMP_AVATAR = "avatar_temp.jpg";

    public static File getPlayerAvatarFile(Context context) {
        return new File(FileUtil.getAppCacheDirectory(context), FILENAME_PLAYER_AVATAR);
    }

    public static File getTempAvatarFile(Context context) {
        return new File(FileUtil.getAppCacheDirectory(context), FILENAME_TEMP_AVATAR);
    }

    /** Drops the avatar of an earlier session */
    public static void initPlayerAvatar(Context context) {
        getPlayerAvatarFile(context).delete();
    }

    /** Drops an image picked earlier */
    public static void initTempAvatar(Context context) {
        getTempAvatarFile(context).delete();
    }

    /**
     * Lets the player pick the avatar from the gallery or take it with the camera,
     * which writes it to the temp avatar file. The result comes back to handleAvatarChooseIntent.
     */
    public static void chooseAvatar(Activity activity) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempAvatarFile(activity)));
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
        activity.startActivityForResult(chooser, REQ_CHOOSE_AVATAR);
    }

    /**
     * @return true when the result is a picked avatar, now in the temp avatar file
     */
    public static boolean handleAvatarChooseIntent(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_CHOOSE_AVATAR || resultCode != Activity.RESULT_OK) return false;
        File tempAvatar = getTempAvatarFile(activity);
        // the gallery returns the picked image's Uri, the camera has written to the temp avatar file
        if (data != null && data.getData() != null && !data.getData().equals(Uri.fromFile(tempAvatar))) {
            try {
                FileUtils.copyInputStreamToFile(
                        activity.getContentResolver().openInputStream(data.getData()), tempAvatar);
            } catch (IOException e) {
                LogMe.e(TAG, "handleAvatarChooseIntent ERROR: " + e.toString());
                return false;
            }
        }
        return tempAvatar.length() > 0;
    }
}
