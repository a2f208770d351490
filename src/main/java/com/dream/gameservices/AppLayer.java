/*
 * Keeps a static snapshot of the installed applications and a list of package names to look for.
 * If any listed package is installed, it shows a toast with that name and finishes the hosting
 * activity. InitialCheck must run before CheckInstallApps, because it stores the context and fills
 * both lists that CheckInstallApps reads. All state is static, so every caller shares it.
 */
package com.dream.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AppLayer {
    private static Context context;
    private static PackageManager pm;
    private static List<ApplicationInfo> appsInfo;
    private static List<String> targetsPackageNames;

    static {
        targetsPackageNames = new ArrayList<>();
    }

    /**
     * Each call appends to targetsPackageNames without clearing it, so after repeated calls a
     * matching package is toasted once per copy.
     */
    public static void InitialCheck(Context c) {
        context = c;
        GetInstallAppsApp();
        FilTargetPackageName();
    }

    public static void GetInstallAppsApp() {
        pm = context.getPackageManager();
        appsInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
    }


    public static void FilTargetPackageName() {
        targetsPackageNames.add("");
    }


    /**
     * Compares every target against every installed package, so the cost is targets times apps.
     * Every match gets its own toast before the activity closes once at the end.
     */
    public static void CheckInstallApps() {
        boolean represent = false;
        for (int j = 0; j < targetsPackageNames.size(); j++) {
            for (int i = 0; i < appsInfo.size(); i++) {
                ApplicationInfo packageInfo = appsInfo.get(i);

                if (targetsPackageNames.get(j).equals(packageInfo.packageName)) {
                    represent = true;
                    Toast.makeText(context, targetsPackageNames.get(j), Toast.LENGTH_LONG).show();
                }
            }
        }

        if (represent) {
            // The cast requires the context given to InitialCheck to be an Activity; any other
            // Context throws ClassCastException here.
            Activity activity = (Activity) context;
            activity.finish();
        }
    }


}
