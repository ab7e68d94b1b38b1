/*
 * The camera permission check runs in two steps: checkCameraPermission requests the permission
 * when it is missing, and the activity passes its permission result to checkPermissionResult. That
 * method matches the request code and calls the listener.
 */
package com.tv5.singkopanalo.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CheckPermissionUtil {
    /**
     * Results carrying any other request code are ignored by checkPermissionResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1301;

    public interface OnPermissionResult {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    /**
     * Asks for the camera permission if it is not granted yet.
     * @return true if it was asked, the answer comes to onRequestPermissionsResult
     */
    public static boolean checkCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Already granted: nothing is requested and no listener is called, so the caller goes
            // on directly.
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA_PERMISSION);
        return true;
    }

    /**
     * The listener must be non-null whenever the request code matches.
     */
    public static void checkPermissionResult(int requestCode, String[] permissions, int[] grantResults,
                                             OnPermissionResult listener) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as denied. Only
            // the first entry is checked, since one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }
    }
}
