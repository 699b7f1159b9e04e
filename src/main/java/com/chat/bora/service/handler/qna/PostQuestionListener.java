/*
 * Reports whether posting a question reached the server or failed.
 */
package com.chat.bora.service.handler.qna;

public interface PostQuestionListener {

    void onQuestionPosted();
    void onQuestionFailed();

}
