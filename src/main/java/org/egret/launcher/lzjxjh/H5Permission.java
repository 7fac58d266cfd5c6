/*
 * Checks single permissions and requests several at once under the fixed request code 2001,
 * keeping one static callback. The activity has to forward its permission result to
 * onRequestPermissionResult. Each askForPermission replaces the stored callback.
 */
package org.egret.launcher.lzjxjh;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限的检查和申请
 */
public class H5Permission {

    public interface PermissionCallback {

        void permissionGranted();

        void permissionRefused();
    }

    public static class PermissionManager {

        private static final int REQUEST_CODE = 2001;
        /**
         * Not cleared after a result, so a later result with the same code reaches the same
         * callback again.
         */
        private static PermissionCallback callback;

        public static boolean checkPermission(Activity activity, String permission) {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }

        public static void askForPermission(Activity activity, String[] permissions, PermissionCallback permissionCallback) {
            callback = permissionCallback;
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }

        // 全部授予时回调permissionGranted，否则permissionRefused
        public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // Other request codes are ignored, so an activity can forward every result here.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            // An empty grantResults array skips the loop and reports granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // The first denial stops the check, so {GRANTED, DENIED} reports refused.
                    callback.permissionRefused();
                    return;
                }
            }
            callback.permissionGranted();
        }
    }
}
