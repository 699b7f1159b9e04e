/*
 * Receives the answers reply, or failure of the answers request.
 */
package com.chat.bora.service.handler.qna;

import com.chat.bora.service.response.qna.AnswersResponse;

public interface GetAnswersListener {
    void onAnswersReceived(AnswersResponse response);
    void onAnswersFailed();
}
