package com.chat.bora.service.handler.login;

import com.chat.bora.service.response.login.RegisterUserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterHandler {

    private LoginUserListener listener;

    Callback<RegisterUserResponse> callback = new Callback<RegisterUserResponse>() {
        @Override
        public void onFailure(Call<RegisterUserResponse> call, Throwable t) {
            // Transport or conversion errors land here. Server-side outcomes come through the
            // response code.
            listener.onRegisterFailed();
        }

        @Override
        public void onResponse(Call<RegisterUserResponse> call, Response<RegisterUserResponse> response) {
            // Code 0 means registered and 1 means the user exists. Any other code calls no
            // listener method. An HTTP error status has no body and fails.
            if (!response.isSuccessful()) {
                listener.onRegisterFailed();
                return;
            }
            switch (response.body().getResponseCode()){
                case 0:
                    listener.onRegisterSucceeded(response.body());
                    break;
                case 1:
                    listener.onUserExists();
                    break;
            }
        }
    };

    public Callback<RegisterUserResponse> getCallback() {
        return callback;
    }

    public void setListener(LoginUserListener listener) {
        this.listener = listener;
    }
}
