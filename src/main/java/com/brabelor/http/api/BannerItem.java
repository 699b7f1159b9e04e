package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A banner row. seq is its adapter position (the header is position 0).
 */
@Getter
public class BannerItem {
    @SerializedName("seq")
    private int seq;

    @SerializedName("bannerImg")
    private String bannerImg;
}
