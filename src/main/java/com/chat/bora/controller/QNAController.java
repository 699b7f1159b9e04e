/*
 * Fetches answers and posts questions through the chat service, each call with a new handler that
 * reports back to this controller. Received answers go straight to the UI listener if one is set.
 * The posted and both failure callbacks do nothing, so the caller gets no signal about whether a
 * question went through or a fetch failed.
 */
package com.chat.bora.controller;

import com.chat.bora.controller.listeners.QNAUIListener;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.handler.qna.GetAnswersHandler;
import com.chat.bora.service.handler.qna.GetAnswersListener;
import com.chat.bora.service.handler.qna.PostQuestionListener;
import com.chat.bora.service.handler.qna.SendQuestionHandler;
import com.chat.bora.service.request.qna.QuestionRequest;
import com.chat.bora.service.response.qna.AnswersResponse;

public class QNAController implements GetAnswersListener, PostQuestionListener{

	RChatService chatService;
	QNAUIListener uiListener;

	public QNAController(){
		chatService= RChatServiceProvider.getService();
	}

	public void fetchAnswers() {
		GetAnswersHandler handler = new GetAnswersHandler();
		handler.setListener(this);
		chatService.getAnswers(HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}

	public void setUiListener(QNAUIListener uiListener) {
		this.uiListener = uiListener;
	}

	@Override
	public void onAnswersReceived(AnswersResponse response) {
		// Answers that arrive before setUiListener is called are dropped, not kept for later.
		if (uiListener != null) {
			uiListener.onAnswersReceived(response);
		}
	}

	public void postQuestion(String question) {
		SendQuestionHandler handler = new SendQuestionHandler();
		handler.setListener(this);
		QuestionRequest request = new QuestionRequest();
		// The request carries only the question text; user identity travels in the headers.
		request.setQuestion(question);
		chatService.postQuestion(request, HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}

	@Override
	public void onAnswersFailed() {

	}

	@Override
	public void onQuestionPosted() {

	}

	@Override
	public void onQuestionFailed() {

	}
}
