/*
 * Retrofit endpoints for the backend. Registration posts the client and device body and returns a
 * token, and update polling fetches pending notifications. Both send the client token in the
 * x-access-token header, and the paths are relative to the Retrofit instance's base URL.
 */
package com.sellerix.notification.android.interfaces;

import com.sellerix.notification.android.consts.Urls;
import com.sellerix.notification.android.models.NotificationResponse;
import com.sellerix.notification.android.models.RegisterRequestObject;
import com.sellerix.notification.android.models.RegisterResponseObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ClientRouteInterface {
    @POST(Urls.ClientRegister)
    Call<RegisterResponseObject> RegisterClient(@Header("x-access-token") String ClientToken, @Body RegisterRequestObject RequestBody);

    @GET(Urls.ClientUpdate)
    Call<NotificationResponse> GetUpdates(@Header("x-access-token") String ClientToken);
}
