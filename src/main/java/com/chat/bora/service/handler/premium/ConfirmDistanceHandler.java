/*
 * Supplies a Retrofit callback for a request whose reply body is read as a plain Object. A
 * transport or conversion failure only prints its stack trace.
 */
package com.chat.bora.service.handler.premium;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmDistanceHandler {

    ConfirmDistanceListener listener;

    Callback<Object> callback = new Callback<Object>() {
        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            // Nothing is reported to the listener on failure.
            t.printStackTrace();
        }

        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {

        }
    };

    public Callback<Object> getCallback() {
        return callback;
    }

    public void setListener(ConfirmDistanceListener listener) {
        this.listener = listener;
    }
}
