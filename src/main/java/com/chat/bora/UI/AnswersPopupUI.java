/*
 * Shows a popup listing the user's support questions with their replies. show inflates the layout
 * into a focusable popup, wires the close button and then calls loadAnswers, which needs popupView
 * to exist already. The QNAController fetch later calls back onAnswersReceived on this object,
 * which writes every question and answer into answersTextView.
 */
package com.chat.bora.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chat.bora.R;
import com.chat.bora.controller.QNAController;
import com.chat.bora.controller.listeners.QNAUIListener;
import com.chat.bora.service.response.qna.AnswersResponse;

public class AnswersPopupUI implements QNAUIListener {
	
	private Activity activity;
	private PopupWindow popupWindow;
	private View popupView;
	private Button closeButton;
	/**
	 * Same object as this; kept so the anonymous close listener can reach popupWindow without
	 * qualifying the outer class.
	 */
	private AnswersPopupUI self;
	private TextView answersTextView;
	
	public AnswersPopupUI (Activity act) {
		this.activity = act;
		this.self = this;
	}
	
	private void loadAnswers () {
		this.answersTextView = (TextView) popupView.findViewById(R.id.answers_text_view);
		QNAController controller = new QNAController ();
		controller.setUiListener(this);
		controller.fetchAnswers();
	}
	
	public void show () {
		LinearLayout popupForeground = (LinearLayout)activity.findViewById(R.id.answer_popup);
		LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The container only lends its layout parameters: the layout is not attached to it, as
		// PopupWindow needs a view without a parent.
		this.popupView = layoutInflater.inflate(R.layout.support_answers, popupForeground, false);
		this.popupWindow = new PopupWindow (this.popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Centered on screen, shifted 50 pixels down by the y offset.
		this.popupWindow.showAtLocation(this.popupView, Gravity.CENTER, 0, 50);
		
		closeButton = (Button) this.popupView.findViewById(R.id.close_button);
		
		closeButton.setOnClickListener(new View.OnClickListener () { 
			@Override
			public void onClick(View v) {
				self.popupWindow.dismiss();
			}
		});
		
		loadAnswers ();
	}
	
	/**
	 * A null list leaves the text untouched. Each entry adds a question line, a reply line and a
	 * gap; an entry with question Hi and no answer yields Your Query: Hi, then Customer Support:
	 * We will revert shortly, then three newlines.
	 */
	@Override
	public void onAnswersReceived(AnswersResponse response) {
		if (response.getQuestionAnswers() != null) {
			
			String text = "";
			for (AnswersResponse.QuestionAnswer qa : response.getQuestionAnswers()) {
				text += "Your Query: " + qa.getQuestion() + "\n";
				if (qa.getAnswer() != null) {
					text += "Customer Support: " + qa.getAnswer() + "\n\n\n";
				} else {
					text += "Customer Support: We will revert shortly\n\n\n";
				}
			}
			
			answersTextView.setText(text);
		}
		
	}

}
