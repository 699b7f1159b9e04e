/*
 * Gson-mapped request body with behaviour, feedback and peer strings.
 */
package com.chat.bora.service.request.qna;

import com.google.gson.annotations.SerializedName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ReportRequest {
    @SerializedName("behaviour")
    private String behaviour;

    @SerializedName("feedback")
    private String feedback;

    @SerializedName("peer")
    private String peer;
}
