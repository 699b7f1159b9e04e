/*
 * Maps the premium availability request onto two listener calls. Any HTTP success forwards its
 * body as received, and a transport, conversion or HTTP error status reports failed. The same
 * callback instance serves every call made with this handler.
 */
package com.chat.bora.service.handler.premium;

import com.chat.bora.service.response.premium.ServiceAvailabilityResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumServiceAvailabilityHandler {

    PremiumServiceAvailabilityListener listener;

    /**
     * Built once per handler, so the listener it calls is whatever setListener last stored when
     * the response arrives.
     */
    Callback<ServiceAvailabilityResponse> callback = new Callback<ServiceAvailabilityResponse>() {
        @Override
        public void onFailure(Call<ServiceAvailabilityResponse> call, Throwable t) {
            // Transport or conversion errors arrive here; onResponse fails HTTP error statuses.
            listener.onAvailabilityFailed();
        }

        @Override
        public void onResponse(Call<ServiceAvailabilityResponse> call, Response<ServiceAvailabilityResponse> response) {
            // Retrofit calls this for error statuses too, which fail.
            if (!response.isSuccessful()) {
                listener.onAvailabilityFailed();
                return;
            }
            // The body goes to the listener unchecked, so it may be null.
            listener.onAvailabilityReceived(response.body());
        }
    };

    public Callback<ServiceAvailabilityResponse> getCallback() {
        return callback;
    }

    /**
     * Call before enqueueing the request, or either callback branch dereferences a null listener.
     */
    public void setListener(PremiumServiceAvailabilityListener listener) {
        this.listener = listener;
    }
}
