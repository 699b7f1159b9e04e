package com.chat.bora.service.handler.shop;

import com.chat.bora.service.response.shop.ShopTimeTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopTimeTokenHandler {

    private ShopTimeTokenListener listener;

    private Callback<ShopTimeTokenResponse> callback = new Callback<ShopTimeTokenResponse>() {
        @Override
        public void onFailure(Call<ShopTimeTokenResponse> call, Throwable t) {
            // Transport or conversion errors, and HTTP error statuses (onResponse). Expiry and unavailability come through the
            // response code.
            listener.onTokenFailed();
        }

        @Override
        public void onResponse(Call<ShopTimeTokenResponse> call, Response<ShopTimeTokenResponse> response) {
            // 0 delivers the token, 1 marks it unavailable and 2 expired. Any other code calls no
            // listener method. An HTTP error status has no body and fails.
            if (!response.isSuccessful()) {
                listener.onTokenFailed();
                return;
            }
            switch (response.body().getResponseCode()) {
                case 0:
                    listener.onTokenReceived(response.body());
                    break;
                case 1:
                    listener.onTokenUnavailable();
                    break;
                case 2:
                    listener.onTokenExpired();
                    break;
            }
        }
    };

    public Callback<ShopTimeTokenResponse> getCallback() {
        return callback;
    }

    public void setListener(ShopTimeTokenListener listener) {
        this.listener = listener;
    }


}
