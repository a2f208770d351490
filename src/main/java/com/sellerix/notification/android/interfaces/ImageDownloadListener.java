/*
 * Callback that receives the bitmap once an image download completes.
 */
package com.sellerix.notification.android.interfaces;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
    public void onDownloaded(Bitmap DownloadedBitmap);
}
