/*
 * Reports the outcome of posting a question through a raw Retrofit callback. Any HTTP response,
 * error statuses included, counts as posted. Only transport or conversion failures report failed.
 */
package com.chat.bora.service.handler.qna;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendQuestionHandler {

    PostQuestionListener listener;

    Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, Throwable t) {
            listener.onQuestionFailed();
        }
        @Override
        public void onResponse(Call call, Response response) {
            listener.onQuestionPosted();
        }
    };

    public Callback getCallback() {
        return callback;
    }

    public void setListener(PostQuestionListener listener) {
        this.listener = listener;
    }
}
