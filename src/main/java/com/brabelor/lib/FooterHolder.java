package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brabelor.R;

/**
 * AdAdapter sets the footer's texts itself; this holder only makes the enquiry text open the CS
 * page.
 */
public class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private HolderInterface mListener;
    private String mCsUrl;

    public FooterHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.guide_enquiry).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mListener.startCsWeb(mCsUrl);
    }

    public void setListener(HolderInterface listener, String csUrl) {
        mListener = listener;
        mCsUrl = csUrl;
    }
}
