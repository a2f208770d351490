/*
 * Checks whether one runtime permission is granted, and requests a single permission from an
 * activity.
 */
package com.sellerix.notification.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtil {
    public static boolean HavePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void RequestPermission(Activity activity, String permission) {
        // The result arrives in the activity's onRequestPermissionsResult with request code 100.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 100);
    }
}
