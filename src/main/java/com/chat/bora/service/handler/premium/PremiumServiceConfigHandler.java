package com.chat.bora.service.handler.premium;

import com.chat.bora.service.response.premium.ServiceConfigResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumServiceConfigHandler {

    PremiumServiceConfigListener listener;

    Callback<ServiceConfigResponse> callback = new Callback<ServiceConfigResponse>() {
        @Override
        public void onFailure(Call<ServiceConfigResponse> call, Throwable t) {
            // Only transport or conversion errors arrive here. HTTP error statuses go to
            // onResponse, which fails them too.
            listener.onConfigFailed();
        }

        @Override
        public void onResponse(Call<ServiceConfigResponse> call, Response<ServiceConfigResponse> response) {
            // A successful HTTP response is passed on as received; an error status fails.
            if (!response.isSuccessful()) {
                listener.onConfigFailed();
                return;
            }
            listener.onConfigReceived(response.body());
        }
    };

    public Callback<ServiceConfigResponse> getCallback() {
        return callback;
    }

    public void setListener(PremiumServiceConfigListener listener) {
        this.listener = listener;
    }
}
