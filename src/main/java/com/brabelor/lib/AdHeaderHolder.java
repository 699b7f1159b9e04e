/*
 * Shows the list's header row: the user's point total in bold serif type, with the name of the
 * point unit beside it in normal serif. The constructor finds both text views once, and bindHeader
 * only sets their texts on each bind.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brabelor.R;

public class AdHeaderHolder extends RecyclerView.ViewHolder {

    private TextView mTvPoint;
    private TextView mTvPointName;

    public AdHeaderHolder(View itemView, Context context) {
        super(itemView);
        mTvPoint = (TextView) itemView.findViewById(R.id.header_point);
        mTvPointName = (TextView) itemView.findViewById(R.id.header_point_txt);

        // Typefaces are set once here, not in bindHeader, so a recycled header keeps them without
        // setting them again.
        mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        mTvPointName.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
    }

    /**
     * point comes already formatted by AdAdapter.
     */
    public void bindHeader(String point, String pointName) {
        mTvPoint.setText(point);
        mTvPointName.setText(pointName);
    }
}
