/*
 * Uploads raw bytes in a single HTTP POST and reports the response code, with 10 s connect and
 * read timeouts.
 */
package com.dream.gameservices;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {
    /**
     * Sends the bytes as the body of a POST and returns the response code, or -1 when the request
     * fails.
     */
    public static int post(String url, byte[] bytes) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends a Content-Length of exactly bytes.length without
            // buffering the body.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(bytes);
            }
            // Any status, 4xx and 5xx included, is returned as is; only an IOException during
            // connect, write or read yields -1.
            return connection.getResponseCode();
        } catch (IOException e) {
            Log.e("Unity", "Save post failed: " + e);
            return -1;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
