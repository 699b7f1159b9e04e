/*
 * Shows one ad row. bindAd fills the thumbnail, title, action label, points and colors from an
 * AdItem and chooses which status badge is shown. A click on the row passes the bound item to the
 * HolderInterface listener: click code 10 with action type "I" goes to setCpi, and everything else
 * opens the detail page through startDetailWeb, after a confirm dialog when the ad has an age
 * limit. Because onClick reads both fields, setListener and bindAd must both run before the row is
 * clicked.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.util.DialogUtil;
import com.squareup.picasso.Picasso;

public class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvThumb;
    private ImageView mIvIconNew;
    private TextView mTvNotApplied;
    private TextView mTvTitle;
    private TextView mTvAction;
    private TextView mTvPoint;
    private TextView mTvPointName;

    /**
     * The item bound most recently; onClick acts on it, so a recycled holder always uses its
     * current item.
     */
    private AdItem mAdItem;
    private HolderInterface mListener;

    public AdHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mIvThumb = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        mIvIconNew = (ImageView) itemView.findViewById(R.id.ic_new);
        mTvNotApplied = (TextView) itemView.findViewById(R.id.ic_not_applied);
        mTvTitle = (TextView) itemView.findViewById(R.id.ad_title);
        mTvAction = (TextView) itemView.findViewById(R.id.ad_action);
        mTvPoint = (TextView) itemView.findViewById(R.id.ad_point);
        mTvPointName = (TextView) itemView.findViewById(R.id.ad_point_txt);

        mTvTitle.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        mTvAction.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        mTvNotApplied.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        mTvPointName.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        itemView.setOnClickListener(this);
    }

    /**
     * A positive age limit shows the alert message in a confirm dialog and opens the detail page
     * only from its confirm handler; a limit of zero or less opens it directly.
     */
    private void checkAgeLimitAndStartDetail(final AdItem adItem) {
        int ageLimit = adItem.getAgeLimit();
        if (ageLimit > 0) {
            DialogUtil dialogUtil = DialogUtil.getInsance(mContext);
            dialogUtil.showMessageConfirm(adItem.getAlertMsg(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mListener.startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
                }
            }, null);
        } else {
            mListener.startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }

    /**
     * Builds a rounded rectangle filled with the item color, or white when the color is null; the
     * eight radii are the x and y values for the four corners, 4 pixels each. A string that
     * Color.parseColor cannot read throws IllegalArgumentException.
     */
    private Drawable getBgDrawable(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (color == null) {
            drawable.setColor(Color.parseColor("#ffffff"));
        } else {
            drawable.setColor(Color.parseColor(color));
        }
        drawable.setCornerRadii(new float[] { 4, 4, 4, 4, 4, 4, 4, 4 });

        return drawable;
    }

    public void bindAd(AdItem item, int adIndex, String pointName) {
        mAdItem = item;
        // Picasso loads the thumbnail asynchronously into the view.
        Picasso.with(mContext).load(item.getThumbImg()).into(mIvThumb);
        mTvTitle.setText(item.getAdSubject());
        mTvAction.setText(item.getAdAction());
        // setBackground exists from API 16 on; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTvAction.setBackground(getBgDrawable(item.getColor()));
        } else {
            mTvAction.setBackgroundDrawable(getBgDrawable(item.getColor()));
        }
        mTvPoint.setText(item.getFrontPoint());
        // A null color falls back to the dark text color; any other value must parse, or this call throws.
        mTvPoint.setTextColor(item.getColor() == null ? mContext.getResources().getColor(R.color.as2_sdk_text_dark)
                : Color.parseColor(item.getColor()));
        mTvPointName.setText(pointName);

        // Click code 0 shows the new icon unless the ad number is already saved, code 10 shows the
        // not-applied label instead, and any other code hides both.
        switch (item.getClickCode()) {
            case 0:
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                        mContext.getApplicationContext());
                // Matches the ad number only as a whole number, so a stored 13 does not hide ad 3.
                String savedAdNo = pref.getString("key_ad_no", "");
                int adNo = item.getAdNo();
                if (savedAdNo.matches("(?s).*(?<!\\d)" + adNo + "(?!\\d).*")) {
                    mIvIconNew.setVisibility(View.GONE);
                } else {
                    mIvIconNew.setVisibility(View.VISIBLE);
                }
                mTvNotApplied.setVisibility(View.GONE);
                break;
            case 10:
                mIvIconNew.setVisibility(View.GONE);
                mTvNotApplied.setVisibility(View.VISIBLE);
                break;
            default:
                mIvIconNew.setVisibility(View.GONE);
                mTvNotApplied.setVisibility(View.GONE);
        }

        // Rows alternate between light gray for even ad indexes and white for odd ones; the index
        // counts ads only, so banners between ads do not break the pattern.
        if (adIndex % 2 == 0) {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        } else {
            itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onClick(View view) {
        // Only code 10 ads with action type "I" go to setCpi; && skips reading the action type for
        // every other code.
        if (mAdItem.getClickCode() == 10 &&
                mAdItem.getAdActionType().equals("I")) {
            mListener.setCpi(mAdItem);
        } else {
            checkAgeLimitAndStartDetail(mAdItem);
        }
    }

    /**
     * The adapter calls this right after it creates the holder.
     */
    public void setListener(HolderInterface listener) {
        mListener = listener;
    }

}
