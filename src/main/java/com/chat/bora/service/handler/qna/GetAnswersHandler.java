package com.chat.bora.service.handler.qna;

import com.chat.bora.service.response.qna.AnswersResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAnswersHandler {

    private GetAnswersListener listener;

    Callback<AnswersResponse> callback = new Callback<AnswersResponse>() {
        @Override
        public void onFailure(Call<AnswersResponse> call, Throwable t) {
            // Only transport or conversion errors arrive here.
            listener.onAnswersFailed();
        }

        @Override
        public void onResponse(Call<AnswersResponse> call, Response<AnswersResponse> response) {
            // Any HTTP response, whatever its status, is forwarded with its body as received.
            listener.onAnswersReceived(response.body());
        }
    };

    public Callback<AnswersResponse> getCallback() {
        return callback;
    }

    public void setListener(GetAnswersListener listener) {
        this.listener = listener;
    }
}
