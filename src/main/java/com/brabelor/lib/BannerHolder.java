/*
 * Shows one banner image in a list row. The constructor finds the image view once, and bindBanner
 * has Picasso load the item's bannerImg into it, which replaces what a recycled row showed before.
 */
package com.brabelor.lib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brabelor.R;
import com.brabelor.http.api.BannerItem;
import com.squareup.picasso.Picasso;

public class BannerHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private ImageView mIvBanner;

    public BannerHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mIvBanner = (ImageView) itemView.findViewById(R.id.img_banner);
    }

    public void bindBanner(BannerItem item) {
        Picasso.with(mContext).load(item.getBannerImg()).into(mIvBanner);
    }
}
