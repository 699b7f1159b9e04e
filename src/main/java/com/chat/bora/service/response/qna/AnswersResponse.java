/*
 * Gson-mapped reply that holds a list of question and answer entries, each with a lastUpdateTime
 * number; Lombok adds getters, equals and toString, and there are no setters.
 */
package com.chat.bora.service.response.qna;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AnswersResponse {
    @Getter
    @EqualsAndHashCode
    @ToString
    public static class QuestionAnswer {
        @SerializedName("question")
        private String question;
        @SerializedName("answer")
        private String answer;
        @SerializedName("lastUpdateTime")
        private long lastUpdateTime;
    }

    /**
     * The JSON key is the singular "questionAnswer" while the Java field is plural, so renaming
     * one side alone breaks the mapping.
     */
    @SerializedName("questionAnswer")
    private List<QuestionAnswer> questionAnswers;
}
