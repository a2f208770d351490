/*
 * Uploads a byte payload in the background. Launch puts url and gift extras on an intent and
 * starts the service, and each non-null start runs Network.post on its own thread.
 */
package com.dream.gameservices;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SaveGameService extends Service {
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A sticky restart brings a null intent and does nothing.
        if(intent != null) {
            new Thread(new Runnable() { public void run() {SaveGameServiceImp(intent, startId);}}).start();
        }

        return START_STICKY;
    }

    private void SaveGameServiceImp(Intent intent, int startId) {
        String url       = intent.getExtras().getString("url");
        byte[] bytes     = intent.getExtras().getByteArray("gift");

        // Post
        Log.d("Unity", String.format("Save Called with url '%s' and gift of size '%d'", url, bytes.length));
        Network.post(url, bytes);

        // stopSelf with this startId stops the service only if no newer start has arrived, so
        // overlapping uploads all get to run.
        stopSelf(startId);
    }

    public static void Launch(Activity activity, String url, byte[] gift) {
        Intent service = new Intent(activity, SaveGameService.class);
        service.putExtra("url", url);
        service.putExtra("gift", gift);
        activity.startService(service);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
