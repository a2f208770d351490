/*
 * Wraps the notification server's HTTP API with Retrofit. SetBaseAddress must run first to build
 * the shared client and route interface. After that, RegisterClient and GetUpdates queue calls and
 * report results through listener callbacks. Both methods turn a missing network, HTTP error
 * bodies and failures into error strings. GetUpdates also keeps a process-wide timestamp, so
 * requests from the job service and the polling service together are spaced by at least the stored
 * check interval.
 */
package com.sellerix.notification.android.utils;

import android.content.Context;

import com.sellerix.notification.android.core.UnitySelleRixNotification;
import com.sellerix.notification.android.interfaces.ClientRouteInterface;
import com.sellerix.notification.android.interfaces.ClientUpdateListener;
import com.sellerix.notification.android.interfaces.RegisterListener;
import com.sellerix.notification.android.models.ErrorObject;
import com.sellerix.notification.android.models.NotificationResponse;
import com.sellerix.notification.android.models.RegisterRequestObject;
import com.sellerix.notification.android.models.RegisterResponseObject;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiRequestUtil {
    /**
     * Holds the time of the last GetUpdates send, in milliseconds. It is zero until the first
     * send, so the first request passes the throttle for any realistic interval.
     */
    private static long lastRequest;
    private static Retrofit retrofit;
    private static ClientRouteInterface clientRouteInterface;

    public static void SetBaseAddress(String baseAddress, int checkInterval) {
        if (UnitySelleRixNotification.Gson == null) {
            UnitySelleRixNotification.Gson = new Gson();
        }

        // The client is built once per process. Later calls with a different address or interval
        // keep the first client.
        if (retrofit == null) {
            // Timeouts scale with the check interval: for 5000 ms, the connect timeout is 25 s and
            // the read and write timeouts are 10 s. The long multiplier keeps the product from
            // overflowing int.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(checkInterval * 5L, TimeUnit.MILLISECONDS)
                    .readTimeout(checkInterval * 2L, TimeUnit.MILLISECONDS)
                    .writeTimeout(checkInterval * 2L, TimeUnit.MILLISECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseAddress)
                    .addConverterFactory(GsonConverterFactory.create(UnitySelleRixNotification.Gson))
                    .client(client)
                    .build();
        }

        if (clientRouteInterface == null) {
            clientRouteInterface = retrofit.create(ClientRouteInterface.class);
        }
    }

    public static void RegisterClient(Context context, String token, String appId, String deviceId, int expiredAt, RegisterListener registerListener) {
        try {
            if (!NetworkUtil.IsConnected(context)) {
                registerListener.OnRegisterError("Unreachable Network");

                return;
            }

            RegisterRequestObject requestObject = new RegisterRequestObject();
            requestObject.setClientId(appId);
            requestObject.setDeviceId(deviceId);
            requestObject.setExpiredAt(expiredAt);

            // The token and the request body are handed to ClientRouteInterface, and that
            // interface's annotations decide how they are sent.
            Call<RegisterResponseObject> call = clientRouteInterface.RegisterClient(token, requestObject);
            call.enqueue(new Callback<RegisterResponseObject>() {
                @Override
                public void onResponse(Call<RegisterResponseObject> call, Response<RegisterResponseObject> response) {
                    try {
                        // On success, only the token from the response body is passed on. An error
                        // body is parsed into ErrorObject and its message is reported.
                        if (response.isSuccessful() && response.body() != null) {
                            registerListener.OnRegisterDone(response.body().getToken());
                        } else if (response.errorBody() != null) {
                            final ErrorObject error = UnitySelleRixNotification.Gson.fromJson(response.errorBody().string(), ErrorObject.class);
                            registerListener.OnRegisterError(error.getMessage());
                        }
                    } catch (Exception e) {
                        registerListener.OnRegisterError("RegisterClient Error : " + e);
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponseObject> call, Throwable t) {
                    try {
                        registerListener.OnRegisterError(t.getMessage());
                    } catch (Exception e) {
                        registerListener.OnRegisterError("RegisterClient Error : " + e);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown before queuing, such as a route interface not yet built by
            // SetBaseAddress, are reported to the listener rather than thrown.
            registerListener.OnRegisterError("RegisterClient Error : " + e);
        }
    }

    /**
     * Offline and throttled calls give OnError. Unlike RegisterClient,
     * exceptions thrown before queuing reach the caller.
     */
    public static void GetUpdates(Context context, String token, ClientUpdateListener clientUpdateListener) {
        if (!NetworkUtil.IsConnected(context)) {
            clientUpdateListener.OnError("Unreachable Network");

            return;
        }

        if (!CanSendRequest(context)) {
            clientUpdateListener.OnError("Request Throttled");

            return;
        }

        // The timestamp is taken before the call is queued, so the throttle window runs from
        // sending, not from the reply.
        lastRequest = System.currentTimeMillis();

        Call<NotificationResponse> call = clientRouteInterface.GetUpdates(token);
        // On Android, Retrofit delivers these callbacks on the main thread, so the listener
        // methods run there.
        call.enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                try {
                    // A successful status passes the parsed body straight to OnUpdate. Parse or
                    // listener exceptions in this block are turned into OnError.
                    if (response.isSuccessful()) {
                        clientUpdateListener.OnUpdate(response.body());
                    } else if (response.errorBody() != null) {
                        final ErrorObject error = UnitySelleRixNotification.Gson.fromJson(response.errorBody().string(), ErrorObject.class);
                        clientUpdateListener.OnError(error.getMessage());
                    }
                } catch (Exception e) {
                    clientUpdateListener.OnError("GetUpdates Error : " + e);
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                try {
                    clientUpdateListener.OnError(t.getMessage());
                } catch (Exception e) {
                    clientUpdateListener.OnError("GetUpdates Error : " + e);
                }
            }
        });
    }

    private static boolean CanSendRequest(Context context) {
        // The comparison is strictly greater: with a 5000 ms interval and a send at 100000, a call
        // at 105000 is throttled and one at 105001 passes. The absolute value makes a large
        // backwards clock jump count as elapsed time.
        return Math.abs(System.currentTimeMillis() - lastRequest) > StorageUtil.GetCheckInterval(context);
    }
}
