package com.chat.bora.service.request.qna;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class QuestionRequest {
    /**
     * The key stays "question" on the wire even if the field is renamed.
     */
    @SerializedName("question")
    private String question;
}
