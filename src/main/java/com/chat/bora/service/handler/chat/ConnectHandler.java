package com.chat.bora.service.handler.chat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectHandler {


	ChatManagementListener listener;

	/**
	 * Retrofit calls onResponse for any HTTP response, error statuses included; onConnected
	 * fires only for a success. Network failures are only printed.
	 */
	Callback callback = new Callback<ResponseBody>() {
		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			t.printStackTrace();
		}

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if (response.isSuccessful()) {
				listener.onConnected();
			}
		}
	};

	public Callback getCallback() {
		return callback;
	}

	public void setListener(ChatManagementListener listener) {
		this.listener = listener;
	}
}
