/*
 * Gson-mapped request body holding a single question string.
 */
package com.chat.bora.service.request.qna;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class QuestionRequest {
    @SerializedName("question")
    private String question;
}
