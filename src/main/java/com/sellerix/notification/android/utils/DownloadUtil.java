/*
 * Downloads an image on an AsyncTask background thread and hands the decoded bitmap to a listener.
 */
package com.sellerix.notification.android.utils;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.sellerix.notification.android.interfaces.ImageDownloadListener;

import java.io.InputStream;
import java.net.URL;

public class DownloadUtil extends AsyncTask<Pair<String, ImageDownloadListener>, Void, Void> {
    @Override
    @SafeVarargs
    protected final Void doInBackground(Pair<String, ImageDownloadListener>... params) {
        // Only the first pair is used. On any failure the listener gets null, and either way it is
        // called on the background thread.
        try (InputStream inputStream = new URL(params[0].first).openConnection().getInputStream()) {
            params[0].second.onDownloaded(BitmapFactory.decodeStream(inputStream));
        } catch (Exception e) {
            Log.e(getClass().getName(), "doInBackground Error : " + e);
            params[0].second.onDownloaded(null);
        }
        return null;
    }
}
