package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * One ad of the offer list. frontPoint is shown as it comes, and color must be null or a colour
 * that Color.parseColor reads (AdHolder parses it for the point text).
 */
@Getter
public class AdItem {
    @SerializedName("adNo")
    private int adNo;

    @SerializedName("ageLimit")
    private int ageLimit;

    @SerializedName("alertMsg")
    private String alertMsg;

    @SerializedName("detailUrl")
    private String detailUrl;

    @SerializedName("thumbImg")
    private String thumbImg;

    @SerializedName("adSubject")
    private String adSubject;

    @SerializedName("adAction")
    private String adAction;

    @SerializedName("color")
    private String color;

    @SerializedName("frontPoint")
    private String frontPoint;

    @SerializedName("clickCode")
    private int clickCode;

    @SerializedName("adActionType")
    private String adActionType;
}
