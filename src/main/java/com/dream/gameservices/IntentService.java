/*
 * Builds and starts intents that send the player to other apps. It covers a generic open by URI
 * and action, the store app's product, developer and survey pages, and the system share chooser.
 * Store intents are pinned to the package in BAZAAR_PACKAGE, so when that app is absent
 * startActivity throws ActivityNotFoundException.
 */
package com.dream.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

/**
 * Opens other apps: the Cafebazaar store's pages, by the intents that store documents, and the
 * share chooser.
 */
public class IntentService {
    private static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";

    /**
     * No FLAG_ACTIVITY_NEW_TASK here, because the caller passes an Activity.
     */
    public static void Open(Activity activity, String uri, String action) {
        activity.startActivity(new Intent(action, Uri.parse(uri)));
    }

    public static void OpenProductPage(Context context, String packageName) {
        OpenBazaar(context, Intent.ACTION_VIEW, "bazaar://details?id=" + packageName);
    }

    public static void OpenDeveloperPage(Context context, String devName) {
        OpenBazaar(context, Intent.ACTION_VIEW, "bazaar://collection?slug=by_author&aid=" + devName);
    }

    public static void OpenCafebazaarSurveyPage(Context context, String packageName) {
        // Differs from OpenProductPage only in its action, ACTION_EDIT instead of ACTION_VIEW.
        OpenBazaar(context, Intent.ACTION_EDIT, "bazaar://details?id=" + packageName);
    }

    public static void Share(Context context, String msg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        StartChooser(context, intent);
    }

    public static void Share(Context context, String msg, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        StartChooser(context, intent);
    }

    private static void OpenBazaar(Context context, String action, String uri) {
        Intent intent = new Intent(action, Uri.parse(uri));
        intent.setPackage(BAZAAR_PACKAGE);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void StartChooser(Context context, Intent intent) {
        // A null title leaves the chooser with the system's default title.
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
