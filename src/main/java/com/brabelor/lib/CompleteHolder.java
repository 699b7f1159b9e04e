/*
 * Binds one completed ad into a list row and passes a tap on the row to the screen's
 * HolderInterface. The constructor finds the views, sets their typefaces and registers the holder
 * as the row's click listener. bindCompleted stores the item that a later tap reads, and the
 * adapter gives the listener through setListener.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.CompleteItem;
import com.squareup.picasso.Picasso;

/**
 * A tap opens the completed item's detail page directly; unlike AdHolder there is no age check.
 */
public class CompleteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvThumb;
    private TextView mTvTitle;
    private TextView mTvPoint;
    private TextView mTvPointName;

    /**
     * The item bound last. It is replaced on every bindCompleted, so a recycled row opens the page
     * of the item it shows now, not the one it showed before.
     */
    private CompleteItem mCompleteItem;
    private HolderInterface mListener;

    public CompleteHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mIvThumb = (ImageView) itemView.findViewById(R.id.completed_thumbnail);
        mTvTitle = (TextView) itemView.findViewById(R.id.completed_title);
        mTvPoint = (TextView) itemView.findViewById(R.id.completed_point);
        mTvPointName = (TextView) itemView.findViewById(R.id.completed_point_txt);

        mTvTitle.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        mTvPointName.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        // The whole row takes the tap, not only the thumbnail or the title.
        itemView.setOnClickListener(this);
    }

    public void bindCompleted(CompleteItem item, String pointName) {
        mCompleteItem = item;
        Picasso.with(mContext).load(item.getThumbImg()).into(mIvThumb);
        mTvTitle.setText(item.getAdSubject());
        // The point string is shown as the server sent it, with no formatting, and the unit name
        // goes in its own view.
        mTvPoint.setText(item.getPoint());
        mTvPointName.setText(pointName);
    }

    /**
     * Relies on bindCompleted having run and on setListener having been called.
     */
    @Override
    public void onClick(View view) {
        mListener.startDetailWeb(mCompleteItem.getDetailUrl(), mCompleteItem.getAdNo());
    }

    public void setListener(HolderInterface listener) {
        mListener = listener;
    }
}
