/*
 * Shows a form for sending a question: non-empty text is posted through QNAController, confirmed
 * with a toast, and the dialog closes, while empty text keeps it open.
 */
package com.chat.bora.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.bora.R;
import com.chat.bora.controller.QNAController;

public class QuestionDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private TextView descriptionText;

    public QuestionDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Needs an Activity context; the cast throws ClassCastException otherwise, and the
        // activity supplies the toast text.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qna_question);

        descriptionText = (TextView) findViewById(R.id.desc);

        //Create listener for closing the dialog
        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //Create listener OK button
        findViewById(R.id.okLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = descriptionText.getText().toString();
                // An empty description does nothing and leaves the dialog open for input; the post
                // is not awaited before the toast and the dismiss.
                if (question != null && !question.equals("")) {
                    QNAController controller = new QNAController();
                    controller.postQuestion(descriptionText.getText().toString());
                    Toast.makeText(getContext(), activity.getResources().getString(R.string.questionCompelete), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
