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
            // Transport or conversion errors arrive here; onResponse fails HTTP error statuses.
            listener.onAnswersFailed();
        }

        @Override
        public void onResponse(Call<AnswersResponse> call, Response<AnswersResponse> response) {
            // A successful HTTP response is forwarded with its body as received; an error status fails.
            if (!response.isSuccessful()) {
                listener.onAnswersFailed();
                return;
            }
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
