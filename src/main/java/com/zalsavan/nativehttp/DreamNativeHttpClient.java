/*
 * Runs HTTP requests that arrive as JSON strings through OkHttp and reports each outcome to a
 * listener as a JSON string. Both entry points parse the request, build a client, build the OkHttp
 * request and enqueue it asynchronously, so the listener is called on OkHttp's threads. Every
 * client shares one connection pool but uses one of three dispatchers chosen by requestClass. Text
 * requests return the body for any status code. Downloads stream the body into a temp file, send
 * throttled progress and return the file path, and treat non-2xx codes as errors. Any failure,
 * including unparsable input, reaches OnError with an errorType string.
 */
package com.zalsavan.nativehttp;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DreamNativeHttpClient {
    /**
     * Media type for every request body built in buildRequest.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A new OkHttpClient is built for each request, but all of them share this pool, so
     * connections are reused across calls; up to 8 idle connections are kept for 5 minutes.
     */
    private static final ConnectionPool CONNECTION_POOL =
            new ConnectionPool(8, 5, TimeUnit.MINUTES);
    /**
     * Separate dispatchers give each request class its own concurrency limits, so queued file or
     * texture downloads do not take API slots.
     */
    private static final Dispatcher API_DISPATCHER = new Dispatcher();
    private static final Dispatcher FILE_DOWNLOAD_DISPATCHER = new Dispatcher();
    private static final Dispatcher TEXTURE_DOWNLOAD_DISPATCHER = new Dispatcher();

    static {
        // Limits: API 16 in total and 8 per host; file downloads 4 and 3; texture downloads 2 and
        // 2.
        API_DISPATCHER.setMaxRequests(16);
        API_DISPATCHER.setMaxRequestsPerHost(8);

        FILE_DOWNLOAD_DISPATCHER.setMaxRequests(4);
        FILE_DOWNLOAD_DISPATCHER.setMaxRequestsPerHost(3);

        TEXTURE_DOWNLOAD_DISPATCHER.setMaxRequests(2);
        TEXTURE_DOWNLOAD_DISPATCHER.setMaxRequestsPerHost(2);
    }

    private DreamNativeHttpClient() {
    }

    /**
     * Uses timeoutMs as both the connect and the stall timeout. Any HTTP status counts as done, so
     * the caller must check statusCode to spot 4xx or 5xx replies.
     */
    public static void requestText(String requestJson, DreamNativeHttpListener listener) {
        try {
            final NativeRequest nativeRequest = parseRequest(requestJson);
            OkHttpClient client = createClient(nativeRequest.requestClass, nativeRequest.timeoutMs,
                    nativeRequest.timeoutMs);
            Request request = buildRequest(nativeRequest);
            // Taken before enqueue, so elapsedMs also includes time spent waiting in the
            // dispatcher queue.
            final long startedAt = System.currentTimeMillis();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    // statusCode 0 marks that no HTTP response was received.
                    sendError(listener, NativeResponse.failure(
                            nativeRequest.requestId,
                            classify(exception),
                            exception.getMessage(),
                            0,
                            elapsed(startedAt)));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        // A null body is reported as an empty string, not as an error.
                        String bodyText = body == null ? "" : body.string();
                        sendDone(listener, NativeResponse.text(
                                nativeRequest.requestId,
                                response.code(),
                                bodyText,
                                elapsed(startedAt)));
                    } catch (Exception exception) {
                        sendError(listener, NativeResponse.failure(
                                nativeRequest.requestId,
                                // A stalled or dropped body read is typed like a failed call.
                                exception instanceof IOException ? classify(exception) : "PluginFailure",
                                exception.getMessage(),
                                response.code(),
                                elapsed(startedAt)));
                    } finally {
                        // When the body is null, try-with-resources has nothing to close, so this
                        // line still releases the response.
                        response.close();
                    }
                }
            });
        } catch (Exception exception) {
            // Reached when parsing or building fails before any call exists, for example on
            // malformed JSON or a bad URL. The request id is re-read separately and elapsed is 0.
            sendError(listener, NativeResponse.failure(
                    safeRequestId(requestJson),
                    "PluginFailure",
                    exception.getMessage(),
                    0,
                    0));
        }
    }

    /**
     * Connect and stall timeouts are set separately here. The stall timeout limits each wait
     * between reads, not the whole transfer, so a large file can take far longer than it.
     */
    public static void downloadBytes(String requestJson, DreamNativeHttpListener listener) {
        try {
            final NativeRequest nativeRequest = parseRequest(requestJson);
            OkHttpClient client = createClient(
                    nativeRequest.requestClass,
                    nativeRequest.connectTimeoutMs,
                    nativeRequest.stallTimeoutMs);
            Request request = buildRequest(nativeRequest);
            final long startedAt = System.currentTimeMillis();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    sendError(listener, NativeResponse.failure(
                            nativeRequest.requestId,
                            classify(exception),
                            exception.getMessage(),
                            0,
                            elapsed(startedAt)));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    FileOutputStream output = null;
                    File tempFile = null;
                    boolean success = false;

                    try (ResponseBody body = response.body()) {
                        // Non-2xx replies are reported as HttpStatus with the reason phrase, and
                        // no file is created.
                        if (!response.isSuccessful()) {
                            sendError(listener, NativeResponse.failure(
                                    nativeRequest.requestId,
                                    "HttpStatus",
                                    response.message(),
                                    response.code(),
                                    elapsed(startedAt)));
                            return;
                        }
                        if (body == null) {
                            sendError(listener, NativeResponse.failure(
                                    nativeRequest.requestId,
                                    "ConnectionFailure",
                                    "No Content",
                                    response.code(),
                                    elapsed(startedAt)));
                            return;
                        }
                        // createTempFile adds a unique part to the name, so repeated request ids
                        // do not collide. This needs UnityPlayer.currentActivity to be set. On
                        // success the file is left for the caller to use and delete.
                        tempFile = File.createTempFile("dream_http_" + nativeRequest.requestId + "_", ".bin", UnityPlayer.currentActivity.getCacheDir());
                        output = new FileOutputStream(tempFile);

                        // This is -1 when the server gives no length, and it is passed on
                        // unchanged as totalBytes.
                        long contentLength = body.contentLength();
                        long currentBytes = 0;
                        long lastProgressAt = 0;
                        byte[] buffer = new byte[64 * 1024];
                        InputStream input = body.byteStream();
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                            currentBytes += read;
                            long now = System.currentTimeMillis();
                            // Throttles progress to at most one report per 100 ms. Because
                            // lastProgressAt starts at 0, the first chunk always reports. With
                            // chunks arriving every 30 ms, about every fourth chunk sends a
                            // report.
                            if (now - lastProgressAt >= 100) {
                                sendProgress(listener, nativeRequest.requestId, currentBytes, contentLength);
                                lastProgressAt = now;
                            }
                        }
                        output.flush();
                        // Sent after the loop so the last report always shows the full byte count,
                        // even when the final chunk fell inside a throttle window.
                        sendProgress(listener, nativeRequest.requestId, currentBytes, contentLength);

                        // Set before sendDone so the finally block keeps the completed file.
                        success = true;
                        sendDone(listener, NativeResponse.download(
                                nativeRequest.requestId,
                                response.code(),
                                tempFile.getAbsolutePath(),
                                elapsed(startedAt)));
                    } catch (Exception exception) {
                        // Exceptions that are not IOExceptions fall through classify to
                        // ConnectionFailure here, while requestText labels them PluginFailure.
                        sendError(listener, NativeResponse.failure(
                                nativeRequest.requestId,
                                classify(exception),
                                exception.getMessage(),
                                response.code(),
                                elapsed(startedAt)));
                    } finally {
                        // The stream is closed before any delete, so the file is no longer held
                        // open when it is removed.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // Removes the partial file on every failure after it was created,
                        // including stalls during the read loop.
                        if (!success && tempFile != null && tempFile.exists()) {
                            try {
                                tempFile.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        response.close();
                    }
                }
            });
        } catch (Exception exception) {
            sendError(listener, NativeResponse.failure(
                    safeRequestId(requestJson),
                    "PluginFailure",
                    exception.getMessage(),
                    0,
                    0));
        }
    }

    /**
     * Values of 0 or less are raised to 1 ms. Without this, OkHttp would read 0 as "no timeout"
     * and reject negative values. The read and write timeouts each cover a single operation.
     */
    private static OkHttpClient createClient(String requestClass, int connectTimeoutMs, int stallTimeoutMs) {
        long connectTimeout = Math.max(1, connectTimeoutMs);
        long stallTimeout = Math.max(1, stallTimeoutMs);
        return new OkHttpClient.Builder()
                .connectionPool(CONNECTION_POOL)
                .dispatcher(dispatcherFor(requestClass))
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(stallTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(stallTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Exact, case-sensitive match. Unknown classes and the default "ApiText" use the API
     * dispatcher.
     */
    private static Dispatcher dispatcherFor(String requestClass) {
        if ("TextureDownload".equals(requestClass))
            return TEXTURE_DOWNLOAD_DISPATCHER;
        if ("FileDownload".equals(requestClass))
            return FILE_DOWNLOAD_DISPATCHER;
        return API_DISPATCHER;
    }

    private static Request buildRequest(NativeRequest nativeRequest) {
        Request.Builder builder = new Request.Builder().url(nativeRequest.url);
        Headers.Builder headers = new Headers.Builder();
        // add keeps repeated keys, so a header listed twice is sent twice. Invalid header
        // characters throw, and the caller's catch reports that as PluginFailure.
        for (NativeHeader header : nativeRequest.headers)
            headers.add(header.key, header.value);
        builder.headers(headers.build());

        // Uppercased so "post" and "POST" are handled the same. parseRequest already defaults the
        // method to GET, so null is only a guard here.
        String method = nativeRequest.method == null ? "GET" : nativeRequest.method.toUpperCase();
        // The body is JSON-typed, and an empty bodyJson gives no body. Methods other than GET, HEAD
        // and DELETE still get an empty JSON body, because OkHttp requires one for POST, PUT and
        // PATCH.
        RequestBody body = nativeRequest.bodyJson != null && nativeRequest.bodyJson.length() > 0
                ? RequestBody.create(JSON, nativeRequest.bodyJson)
                : null;

        // GET and HEAD never carry a body, even when bodyJson was given.
        if ("GET".equals(method))
            builder.get();
        else if ("HEAD".equals(method))
            builder.head();
        else if ("DELETE".equals(method)) {
            // A DELETE with no bodyJson is sent without a body.
            if (body == null)
                builder.delete();
            else
                builder.delete(body);
        } else
            builder.method(method, body == null
                    ? RequestBody.create(JSON, "")
                    : body);

        return builder.build();
    }

    /**
     * Missing string fields become "" rather than null; a missing url makes buildRequest throw
     * later. The connect and stall timeouts default to timeoutMs, so {"timeoutMs":5000} sets all
     * three to 5000, and an empty object gives 30000 for each.
     */
    private static NativeRequest parseRequest(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        NativeRequest request = new NativeRequest();
        request.requestId = object.optString("requestId");
        request.method = object.optString("method", "GET");
        request.url = object.optString("url");
        request.requestClass = object.optString("requestClass", "ApiText");
        request.timeoutMs = object.optInt("timeoutMs", 30000);
        request.connectTimeoutMs = object.optInt("connectTimeoutMs", request.timeoutMs);
        request.stallTimeoutMs = object.optInt("stallTimeoutMs", request.timeoutMs);
        request.bodyJson = object.optString("bodyJson", "");
        request.headers = new ArrayList<>();

        JSONArray headers = object.optJSONArray("headers");
        if (headers != null)
            for (int i = 0; i < headers.length(); i++) {
                // An array element that is not an object throws, and the whole request then fails
                // as PluginFailure.
                JSONObject header = headers.getJSONObject(i);
                NativeHeader nativeHeader = new NativeHeader();
                nativeHeader.key = header.optString("key");
                nativeHeader.value = header.optString("value");
                // Headers whose key or value is empty are dropped silently.
                if (nativeHeader.key.length() > 0 && nativeHeader.value.length() > 0)
                    request.headers.add(nativeHeader);
            }
        return request;
    }

    /**
     * Used only on the failure path, so a request id can still be reported. It returns "" when the
     * input is not valid JSON.
     */
    private static String safeRequestId(String json) {
        try {
            return new JSONObject(json).optString("requestId", "");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static long elapsed(long startedAt) {
        // Clamped at 0 because currentTimeMillis follows the wall clock, which can move backwards.
        return Math.max(0, System.currentTimeMillis() - startedAt);
    }

    /**
     * Subclasses match too, so SSLHandshakeException becomes TlsFailure. Anything unmatched,
     * including non-network exceptions, becomes ConnectionFailure.
     */
    private static String classify(Exception exception) {
        if (exception instanceof UnknownHostException)
            return "DnsFailure";
        if (exception instanceof SocketTimeoutException)
            return "Timeout";
        if (exception instanceof SSLException)
            return "TlsFailure";
        if (exception instanceof InterruptedException)
            return "Canceled";
        return "ConnectionFailure";
    }

    private static void sendDone(DreamNativeHttpListener listener, NativeResponse response) {
        // A null listener means the result is dropped without notice.
        if (listener != null)
            listener.OnDone(response.toJson());
    }

    private static void sendError(DreamNativeHttpListener listener, NativeResponse response) {
        if (listener != null)
            listener.OnError(response.toJson());
    }

    /**
     * Errors while building or delivering progress are swallowed, so a progress problem never
     * aborts a download.
     */
    private static void sendProgress(DreamNativeHttpListener listener, String requestId, long currentBytes, long totalBytes) {
        if (listener != null)
            try {
                JSONObject object = new JSONObject();
                object.put("requestId", requestId);
                object.put("currentBytes", currentBytes);
                object.put("totalBytes", totalBytes);
                listener.OnProgress(object.toString());
            } catch (Exception ignored) {
            }
    }

    /**
     * Parsed form of the input JSON; parseRequest sets every field.
     */
    private static final class NativeRequest {
        String requestId;
        String method;
        String url;
        String requestClass;
        int timeoutMs;
        int connectTimeoutMs;
        int stallTimeoutMs;
        String bodyJson;
        List<NativeHeader> headers;
    }

    private static final class NativeHeader {
        String key;
        String value;
    }

    /**
     * One shape for every outcome. toJson writes fields that a given kind does not use as "" (or 0
     * and false), so the consumer always sees every key.
     */
    private static final class NativeResponse {
        String requestId;
        boolean success;
        int statusCode;
        String errorType;
        String errorMessage;
        long elapsedMs;
        String bodyText;
        String tempFilePath;
        String backend = "OkHttp";

        static NativeResponse text(String requestId, int statusCode, String bodyText, long elapsedMs) {
            NativeResponse response = new NativeResponse();
            response.requestId = requestId;
            response.success = true;
            response.statusCode = statusCode;
            response.bodyText = bodyText;
            response.elapsedMs = elapsedMs;
            return response;
        }

        static NativeResponse download(String requestId, int statusCode, String tempFilePath, long elapsedMs) {
            NativeResponse response = new NativeResponse();
            response.requestId = requestId;
            response.success = true;
            response.statusCode = statusCode;
            response.tempFilePath = tempFilePath;
            response.elapsedMs = elapsedMs;
            return response;
        }

        static NativeResponse failure(String requestId, String errorType, String errorMessage, int statusCode,
                                      long elapsedMs) {
            NativeResponse response = new NativeResponse();
            response.requestId = requestId;
            response.success = false;
            response.statusCode = statusCode;
            response.errorType = errorType;
            response.errorMessage = errorMessage == null ? "" : errorMessage;
            response.elapsedMs = elapsedMs;
            return response;
        }

        String toJson() {
            try {
                JSONObject object = new JSONObject();
                object.put("requestId", requestId);
                object.put("success", success);
                object.put("statusCode", statusCode);
                object.put("errorType", errorType == null ? "" : errorType);
                object.put("errorMessage", errorMessage == null ? "" : errorMessage);
                object.put("elapsedMs", elapsedMs);
                object.put("bodyText", bodyText == null ? "" : bodyText);
                object.put("tempFilePath", tempFilePath == null ? "" : tempFilePath);
                object.put("backend", backend);
                return object.toString();
            } catch (Exception ignored) {
                // Hand-built fallback, so the listener still gets a failure object with a fixed
                // errorType if serialization throws.
                return "{\"requestId\":\"" + requestId
                        + "\",\"success\":false,\"errorType\":\"PluginFailure\",\"errorMessage\":\"json serialization failed\",\"backend\":\"OkHttp\"}";
            }
        }
    }
}
