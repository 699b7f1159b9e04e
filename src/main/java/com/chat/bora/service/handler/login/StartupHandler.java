/*
 * Turns the result of the startup request into exactly one StartupResponseListener call. A
 * transport, conversion or HTTP error status gives failed, a successful body without connection
 * details gives empty, and any other successful body is passed on as received.
 */
package com.chat.bora.service.handler.login;

import com.chat.bora.service.response.login.StartupResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupHandler {

    private StartupResponseListener listener;

    Callback<StartupResponse> callback = new Callback<StartupResponse>() {
        @Override
        public void onFailure(Call<StartupResponse> call, Throwable t) {
            // Transport or parsing errors reach onStartupFailed, as an HTTP error status does. A received body never does.
            listener.onStartupFailed();
        }

        @Override
        public void onResponse(Call<StartupResponse> call, Response<StartupResponse> response) {
            if (!response.isSuccessful()) {
                listener.onStartupFailed();
            } else if(response.body().getConnectionDetails()==null) {
                listener.onStartupEmpty();
            } else {
                listener.onStartupReceived(response.body());
            }
        }
    };

    public Callback<StartupResponse> getCallback() {
        return callback;
    }

    /**
     * Must be called before the request completes, since each callback branch calls the listener
     * directly.
     */
    public void setListener(StartupResponseListener listener) {
        this.listener = listener;
    }
}
