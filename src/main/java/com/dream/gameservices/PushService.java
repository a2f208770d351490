/*
 * Polls a push endpoint and turns its reply into at most one local notification. Each start saves
 * the launch settings from the intent in shared preferences, schedules the next run through
 * Utils.StartAlarm, and hands the stored push_url to Post.Call with the product id. The reply goes
 * through Push.FromJson and then Push.Execute. The static sharedPreferences set in onCreate is
 * shared with Push's constructor, which records any gift for ReceivedGift. Execute notifies only
 * when the game is not running and the push id differs from the last one stored for its product.
 */
package com.dream.gameservices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
    public String TAG = "PushService>>>";
    /**
     * Both are static and set in onCreate; Push's constructor reads sharedPreferences, so a Push
     * can only be built after onCreate has run.
     */
    public static PushService instance;
    public static SharedPreferences sharedPreferences;
    @Override
    public void onCreate() {
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        instance = this;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent that names an explicit package carries new settings. A sticky restart
        // delivers a null intent, so the values saved by an earlier start are reused. A missing
        // string extra is put as null, which removes that key.
        if(intent!=null&&intent.getPackage()!=null) {
            sharedPreferences.edit().putString("push_url", intent.getStringExtra("serverUrl")).commit();
            sharedPreferences.edit().putString("client_id", intent.getStringExtra("client_id")).commit();
            sharedPreferences.edit().putString("push_url_confirm", intent.getStringExtra("serverUrl_confirm")).commit();
            // A start without timeInterval stores 1000; the 10000 below applies only when nothing
            // was ever stored.
            sharedPreferences.edit().putInt("push_timeInterval", intent.getIntExtra("timeInterval",1000)).commit();
            sharedPreferences.edit().putString("packageName", getPackageName()).commit();
        }
        Utils.StartAlarm(getApplicationContext(),"push", sharedPreferences.getInt("push_timeInterval",10000),this);

        GetDataFromServer(sharedPreferences.getString("push_url",""));
        return super.onStartCommand(intent, flags, START_STICKY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sends the URL with a single product_id pair, taken from the stored packageName or else this
     * app's own name. A reply that fails to parse makes FromJson return null, so the exception
     * from calling Execute lands in the catch and is logged. Errors reaching onError are dropped.
     */
    private void GetDataFromServer(String serverUrl) {
        Post.Call(serverUrl, new Post.Callback() {
            @Override
            public void onResult(String result) {
                try {
                    Push push = Push.FromJson(result);
                    push.Execute(getApplicationContext());
                }catch (Exception ex){
                    Log.e(TAG,ex.toString());
                }

            }

            @Override
            public void onError(String error) {

            }
        },new Pair<String, String>("product_id", sharedPreferences.getString("packageName",getPackageName())));
    }
    /**
     * Hands out a pending gift once by reading pushgift and removing it. The very first call ever
     * only sets first_time to false and returns an empty string, leaving any stored gift in place;
     * for example, a gift saved before that first call is returned by the second call.
     */
    public String ReceivedGift(){
        if (sharedPreferences.getString("first_time", "true").equals("false")){
            String v =  sharedPreferences.getString("pushgift", "");
            sharedPreferences.edit().remove("pushgift").commit();
            return v;
        }
        else {
            sharedPreferences.edit().putString("first_time", "false").commit();
            return "";
        }

    }
    public static class Push {
        public boolean playSound;
        public boolean vibrate;
        public String vibrate_pattern;
        public String message;
        public String product_id;
        public List<String> clients;
        public String title;
        public String gift;
        public String icon;
        public String type;
        public int id;
        public static Bitmap largeIcon;
        public String uri;

        public Push(int id, String product_id, String title, String message, String icon, String type, boolean playSound, boolean vibrate, String vibrate_pattern,String uri,String gift,List<String> clients) {
            this.id = id;
            this.product_id = product_id;
            this.title = title;
            this.message = message;
            this.icon = icon;
            this.type = type;
            this.playSound = playSound;
            this.vibrate = vibrate;
            this.vibrate_pattern = vibrate_pattern;
            this.uri = uri;
            this.gift = gift;
            this.clients = clients;


            // The gift is saved while parsing, before Execute decides whether to notify, so a push
            // that is skipped still leaves its gift for ReceivedGift. An empty gift never clears a
            // pending one.
            if(!TextUtils.isEmpty(gift) && !gift.equals(sharedPreferences.getString("pushgift", "")))
            {
                sharedPreferences.edit().putString("pushgift", gift).commit();
            }
        }

        /**
         * Expects an object whose data member holds every field below; type falls back to def when
         * missing or null. clients is a string that itself holds JSON, such as
         * {"clients":["a","b"]}, and is parsed a second time to get the list. A missing key or bad
         * JSON raises JSONException, which is printed and yields null.
         */
        public static Push FromJson(String data) {
            try {
                JSONObject result = new JSONObject(data);
                JSONObject dataObject = result.getJSONObject("data");
                Log.e("+>>>","last push is : " + dataObject.toString());
                String type = "def";
                if(!dataObject.isNull("type")){
                    type = dataObject.getString("type");
                }
                return new Push(dataObject.getInt("id"),
                        dataObject.getString("product_id"),
                        dataObject.getString("title"),
                        dataObject.getString("message"),
                        dataObject.getString("icon"),
                        type,
                        dataObject.getBoolean("sound"),
                        dataObject.getBoolean("vibrate"),
                        dataObject.getString("vibrate_pattern"),
                        dataObject.getString("uri"),
                        dataObject.getString("gift"),
                        Utils.getStringListFromJsonArray(new JSONObject(dataObject.getString("clients")).getJSONArray("clients")));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void Execute(final Context context) {

            // While Bridge.app_is_running is true nothing happens, not even recording the id.
            if(!Bridge.app_is_running) {
                // The last shown id is kept per product under product_id plus .push.
                final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                Log.e("+>>>","last push ID : " + sharedPreferences.getInt(product_id + ".push", -1) + " try push with id :" + id );
                // The first push ever seen for a product is only recorded, never shown. For
                // example, with nothing stored, id 5 is saved and dropped; a later reply with id 5
                // is ignored, and id 6 is saved and goes on to be shown.
                if (sharedPreferences.getInt(product_id + ".push", -1) == -1) {
                    sharedPreferences.edit().putInt(product_id + ".push", id).commit();
                    return;
                }
                if (sharedPreferences.getInt(product_id + ".push", -1) != id) {
                    // The id is saved before the client check, so a push aimed at other clients is
                    // still marked as handled.
                    sharedPreferences.edit().putInt(product_id + ".push", id).commit();
                    Log.e("+>>>","clients size : " + clients.size());
                    // An empty clients list targets everyone; otherwise the stored client_id must
                    // equal one entry exactly.
                    if (clients.size() > 0) {
                        String clientId = sharedPreferences.getString("client_id", "");
                        boolean isTarget = false;
                        for (String client : clients) {
                            Log.e("+>>>","clients : " + client );
                            if (clientId.equals(client))
                                isTarget = true;
                        }
                        if (!isTarget)
                            return;

                    }
                    // With an icon, the notification waits for the image download. If the download
                    // fails, onError does nothing, so no notification appears even though the id
                    // is already saved.
                    if (!TextUtils.isEmpty(icon)) {

                        final Push push = this;
                        Post.CallDownloadImageTask(icon, new Post.DownloadImageCallback() {
                            @Override
                            public void onResult(Bitmap image) {
                                Notifications.Push(context.getPackageName(),context, title, message, uri, image, type);
                                // The confirm call sends notify_id and product_id to
                                // push_url_confirm only after the notification was posted; its
                                // outcome is ignored.
                                Post.Call(sharedPreferences.getString("push_url_confirm", ""), new Post.Callback() {
                                    @Override
                                    public void onResult(String result) {

                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                }, new Pair<String, String>("notify_id", "" + push.id), new Pair<String, String>("product_id", product_id));
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } else {
                        Log.e("+>>>","Launch Push with id: " + id);

                        Notifications.Push(context.getPackageName(),context, title, message, uri, null, type);
                        Post.Call(sharedPreferences.getString("push_url_confirm", ""), new Post.Callback() {
                            @Override
                            public void onResult(String result) {

                            }

                            @Override
                            public void onError(String error) {

                            }
                        }, new Pair<String, String>("notify_id", "" + id), new Pair<String, String>("product_id", product_id));
                    }

                }
            }


        }

    }
}
