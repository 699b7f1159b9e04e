package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * An ad the user has already completed, with the points it gave.
 */
@Getter
public class CompleteItem {
    @SerializedName("adNo")
    private int adNo;

    @SerializedName("detailUrl")
    private String detailUrl;

    @SerializedName("thumbImg")
    private String thumbImg;

    @SerializedName("adSubject")
    private String adSubject;

    @SerializedName("point")
    private String point;
}
