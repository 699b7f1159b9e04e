package com.chat.bora.service.handler.shop;

import com.chat.bora.service.response.shop.ShopPointsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopPointsHandler {

    private ShopPointsListener listener;

    Callback<ShopPointsResponse> callback = new Callback<ShopPointsResponse>() {
        @Override
        public void onFailure(Call<ShopPointsResponse> call, Throwable t) {
            // Transport or conversion errors arrive here, and HTTP error statuses from onResponse. Server refusals come through the
            // response code.
            listener.onPointsFailed();
        }

        @Override
        public void onResponse(Call<ShopPointsResponse> call, Response<ShopPointsResponse> response) {
            // 0 delivers the points, 1 marks them unavailable and 3 rejected. Code 2 or any other
            // value calls no listener method. An HTTP error status has no body and fails.
            if (!response.isSuccessful()) {
                listener.onPointsFailed();
                return;
            }
            switch (response.body().getResponseCode()){
                case 0:
                    listener.onPointsReceived(response.body());
                    break;
                case 1:
                    listener.onPointsUnavailable();
                    break;
                case 3:
                    listener.onPointsRejected();
                    break;
            }
        }
    };

    public Callback<ShopPointsResponse> getCallback() {
        return callback;
    }

    public void setListener(ShopPointsListener listener) {
        this.listener = listener;
    }
}
