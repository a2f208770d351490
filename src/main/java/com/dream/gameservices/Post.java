/*
 * Runs HTTP requests and image downloads on AsyncTask background threads and delivers results
 * through callbacks on the main thread. Call creates a PostTask, which registers itself in
 * postTasks, then starts it and keeps it in asyncTask, so that field holds only the latest task.
 * PostTask sends a form-encoded POST when it has pairs and a GET otherwise, and reports either the
 * body or an error string. DownloadImageTask decodes a bitmap from a URL.
 */
package com.dream.gameservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class Post {
    /**
     * Every Call overwrites this field; earlier tasks that have not finished stay reachable only
     * through postTasks.
     */
    public static AsyncTask asyncTask;
    /**
     * Tasks are added on construction and removed when they finish or are cancelled.
     */
    public static List<PostTask> postTasks = new ArrayList<>();

    /**
     * The pairs are optional; with none, the request is a GET.
     */
    static public AsyncTask Call(String url, Callback callback, Pair<String, String>... postData) {
        PostTask postTask = new PostTask(url, callback, postData);
        asyncTask = postTask.execute();
        return asyncTask;
    }

    static public void CallDownloadImageTask(String url, DownloadImageCallback callback) {
        new DownloadImageTask(callback).execute(url);
    }

    public interface Callback {
        void onResult(String response);

        void onError(String why);
    }

    interface DownloadImageCallback {
        void onResult(Bitmap result);

        void onError();
    }

    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        DownloadImageCallback callback;

        public DownloadImageTask(DownloadImageCallback callback) {
            this.callback = callback;
        }

        /**
         * Only the first URL is used. On failure, onError runs on the background thread and
         * onResult still follows on the main thread with null, so the callback receives both.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urlDisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                this.callback.onError();
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            this.callback.onResult(result);
        }
    }

    public static class PostTask extends AsyncTask<Void, Void, Void> {
        private Callback callback;
        private Pair<String, String>[] pairs;
        private String mUrl;
        private String mResponse;
        /**
         * Set for a status other than OK or a failed request; onError gets it in place of onResult.
         */
        private String mError;

        /**
         * Kept as a field so that onCancelled can disconnect a request that is still in progress.
         */
        HttpURLConnection urlConnection = null;

        PostTask(String url, Callback callback, Pair<String, String>... posts) {
            mUrl = url;
            this.callback = callback;
            pairs = posts;
            Post.postTasks.add(this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BufferedReader reader = null;

            try {
                URL url = new URL(mUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                // Connect and read each time out after 10 seconds. A timeout lands in the catch
                // block and is reported as an error.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(10000);

                int responseCode = 0;

                if (pairs.length > 0) {
                    urlConnection.setRequestMethod("POST");

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os));

                    // Uri.Builder percent-encodes names and values. With the pairs (a, 1) and (b,
                    // x y), the body is a=1&b=x%20y.
                    Uri.Builder builder = new Uri.Builder();

                    for (Pair<String, String> postData : pairs) {
                        builder.appendQueryParameter(postData.first, postData.second);
                    }

                    String query = builder.build().getEncodedQuery();

                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    responseCode = urlConnection.getResponseCode();

                    InputStream inputStream;

                    // get stream
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                        // Set before the body is read, so a non-OK answer with a missing or empty
                        // error stream still reaches onError, for example as "HTTP 404".
                        mError = "HTTP " + responseCode;
                    }

                    StringBuilder sb = new StringBuilder();
                    String line;

                    if (inputStream == null) {
                        return null;
                    }

                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    while ((line = reader.readLine()) != null) {
                        // Every line, including the last, gets a trailing newline, so a body of ok
                        // arrives as "ok\n".
                        sb.append(line).append("\n");
                    }

                    if (sb.length() == 0) {
                        return null;
                    }

                    mResponse = sb.toString();

                    // The body of an answer other than OK is what onPostExecute passes to onError.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        mError = mResponse;

                } else {
                    // The GET branch follows the same reading and error rules as the POST branch
                    // but sends no request body.
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);

                    responseCode = urlConnection.getResponseCode();

                    InputStream inputStream;

                    // get stream
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                        mError = "HTTP " + responseCode;
                    }

                    StringBuffer buffer = new StringBuffer();
                    String line;

                    if (inputStream == null) {
                        return null;
                    }

                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    if (buffer.length() == 0) {
                        return null;
                    }

                    mResponse = buffer.toString();

                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        mError = mResponse;
                }

            } catch (Exception e) {
                Log.e("#=>", "Post Error ", e);
                // The exception goes to onError.
                mError = e.toString();

            } finally {
                // disconnect runs before reader.close, and both run on success, on error and on
                // every early return.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("#=>", "PlaceholderFragment Error closing stream", e);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The task leaves postTasks before its callback runs, so the callback already sees the
            // list without it.
            Post.postTasks.remove(this);

            // Exactly one callback runs, on the main thread; an OK answer without a body gives "".
            if (mError != null)
                callback.onError(mError);
            else
                callback.onResult(mResponse != null ? mResponse : "");
        }

        /**
         * AsyncTask calls this in place of onPostExecute once cancel has been requested, even if
         * doInBackground finished, so the caller still gets a single callback.
         */
        @Override
        protected void onCancelled() {
            // Cancelling removes the task from postTasks, drops the connection and reports
            // "cancel by user".
            Post.postTasks.remove(this);

            // urlConnection is null if the cancel came before the connection was opened.
            if (urlConnection != null)
                urlConnection.disconnect();

            callback.onError("cancel by user");
        }
    }
}
