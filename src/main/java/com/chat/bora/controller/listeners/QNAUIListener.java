package com.chat.bora.controller.listeners;

import com.chat.bora.service.response.qna.AnswersResponse;

/**
 * This listener is notified whenever qna answers are received from the api for display
 */

public interface QNAUIListener {
    public void onAnswersReceived(AnswersResponse answers);
}
