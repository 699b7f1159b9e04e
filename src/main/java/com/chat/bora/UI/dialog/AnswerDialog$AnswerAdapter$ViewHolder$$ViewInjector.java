/*
 * Fills the four view fields of an AnswerDialog row holder from the row's view, and clears them
 * again. inject looks up each id through the finder as a required view and casts it to the field's
 * type, so a row layout without any one of the four ids makes inject fail. reset sets all four
 * fields back to null.
 */
package com.chat.bora.UI.dialog;

import butterknife.ButterKnife;

import com.chat.bora.R;

public class AnswerDialog$AnswerAdapter$ViewHolder$$ViewInjector<T extends AnswerDialog.AnswerAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.questionLayout = finder.castView(finder.findRequiredView(source, R.id.questionLayout, "field 'questionLayout'"), R.id.questionLayout, "field 'questionLayout'");
    target.questionText = finder.castView(finder.findRequiredView(source, R.id.questionText, "field 'questionText'"), R.id.questionText, "field 'questionText'");
    target.answerLayout = finder.castView(finder.findRequiredView(source, R.id.answerLayout, "field 'answerLayout'"), R.id.answerLayout, "field 'answerLayout'");
    target.answerText = finder.castView(finder.findRequiredView(source, R.id.answerText, "field 'answerText'"), R.id.answerText, "field 'answerText'");
  }

  @Override public void reset(T target) {
    target.questionLayout = null;
    target.questionText = null;
    target.answerLayout = null;
    target.answerText = null;
  }
}
