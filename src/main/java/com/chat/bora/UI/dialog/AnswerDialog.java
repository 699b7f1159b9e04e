/*
 * Shows a dialog listing the user's questions, each tagged as answered or waiting; tapping an
 * answered row expands or collapses its answer. onCreate binds the views, wires the close button
 * and calls loadAnswers, which asks a QNAController to fetch answers with this dialog as its
 * listener. onAnswersReceived turns the response into the shared answers list and then shows
 * either the no-data layout or an AnswerAdapter. The adapter and its row holders read and change
 * that list, and each item's expanded flag decides whether its answer is visible.
 */
package com.chat.bora.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.chat.bora.R;
import com.chat.bora.controller.QNAController;
import com.chat.bora.controller.listeners.QNAUIListener;
import com.chat.bora.service.response.qna.AnswersResponse;

import java.util.ArrayList;

public class AnswerDialog extends Dialog implements View.OnClickListener, QNAUIListener {
    private TextView descText;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private LayoutInflater layoutInflater;
    private AnswerAdapter adapter;
    private ArrayList<AnswerVO> answers;

    private Activity activity;

    /**
     * The context must be an Activity or the cast fails; the dialog uses it for resources, the
     * inflater and toasts.
     */
    public AnswerDialog(Context activityContext, int theme) {
        super(activityContext, theme);
        this.activity = (Activity) activityContext;
    }

    private void loadAnswers() {

        // The dialog registers itself as the UI listener, so the controller's result comes back
        // through onAnswersReceived.
        QNAController qnaController = new QNAController();
        qnaController.setUiListener(this);
        qnaController.fetchAnswers();

    }

    /**
     * Called only once answers holds at least one item, because AnswerAdapter reads answers.size()
     * and has no list before that.
     */
    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new AnswerAdapter();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAnswersReceived(AnswersResponse answersResponse) {

        Resources res = activity.getResources();

        // A null question list leaves the dialog as it was laid out; neither the no-data layout
        // nor the list is changed.
        if (answersResponse.getQuestionAnswers() != null) {

            answers = new ArrayList<>();

            for (AnswersResponse.QuestionAnswer qa : answersResponse.getQuestionAnswers()) {
                AnswerVO answerVO = new AnswerVO();
                answerVO.question = qa.getQuestion();

                // Example: question "Q" with an answer gets displayText "[" + the answerCompelete
                // string + "] Q" and keeps its answer. Without an answer it gets the answerWait
                // label and answer stays null, which later blocks expanding.
                if (qa.getAnswer() != null) {
                    answerVO.displayText = "[" + res.getString(R.string.answerCompelete) + "] " + answerVO.question;
                    answerVO.answer = qa.getAnswer();
                } else {
                    answerVO.displayText = "[" + res.getString(R.string.answerWait) + "] " + answerVO.question;
                }

                answers.add(answerVO);
            }

            // A list that is present but empty swaps the list view for the no-data layout.
            if (answers.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                setupRecyclerView();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qna_answer);

        descText = (TextView) findViewById(R.id.desc);
        recyclerView = (RecyclerView) (findViewById(R.id.listView));
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerDialog.this.dismiss();
            }
        });

        loadAnswers();

    }

    public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return answers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ViewHolder) {
                ViewHolder answerHolder = (ViewHolder) holder;
                AnswerVO answerVO = answers.get(position);
                answerHolder.questionText.setText(answerVO.displayText);

                // Rows are recycled, so the collapsed branch must hide answerLayout itself, or a
                // reused row would keep showing an earlier item's answer.
                if (answerVO.expanded) {
                    answerHolder.answerText.setText(answerVO.answer);
                    answerHolder.answerLayout.setVisibility(View.VISIBLE);
                } else {
                    answerHolder.answerLayout.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is fetched from the activity once and kept in the outer field for every
            // later row.
            if (layoutInflater == null) {
                layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            }

            View view = layoutInflater.inflate(R.layout.row_answer, null);

            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * The row injector assigns these fields directly during ButterKnife.inject, so they
             * stay non-private.
             */
            protected LinearLayout questionLayout;

            protected TextView questionText;

            protected LinearLayout answerLayout;

            protected TextView answerText;

            public ViewHolder(View itemView) {
                super(itemView);

                ButterKnife.inject(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getPosition gives this holder's current row, so the click acts on the
                        // item now shown, not the one the holder was first built for.
                        int position = getPosition();
                        AnswerVO answerVO = answers.get(position);


                        // Only rows with an answer toggle. notifyItemChanged rebinds just this
                        // row, so onBindViewHolder shows or hides the answer from the new flag.
                        // Rows still waiting show a toast instead.
                        if (answerVO.answer != null) {
                            if (answerVO.expanded) {
                                answerVO.expanded = false;
                            } else {
                                answerVO.expanded = true;
                            }

                            adapter.notifyItemChanged(position);

                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.wait), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        }

    }

    /**
     * Per-row state: answer is null while a question waits, and expanded starts false, so every
     * row opens collapsed.
     */
    private class AnswerVO {
        public String displayText;
        public String question;
        public String answer;
        public boolean expanded = false;
    }

}
