/*
 * Builds one RecyclerView list out of ad, banner and completed-item lists. The list holds a header
 * row, then ads with banners placed at the positions their seq gives, then a completed header and
 * its items when there are any, and a footer last. The constructor and setData filter the banners,
 * record their positions and compute the row count. getItemType then maps each position to a row
 * kind, getItemViewType turns that kind into a view type, and onBindViewHolder converts the
 * position into an index of the matching list.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; each one
     * pairs with one ItemType value.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_BANNER = 2;

    private static final int VIEW_TYPE_COMPLETED_HEADER = 3;
    private static final int VIEW_TYPE_COMPLETED = 4;
    private static final int VIEW_TYPE_FOOTER = 5;

    private Context mContext;
    private HolderInterface mListener;
    private List<AdItem> mAdList;
    private List<BannerItem> mBannerList;
    private List<CompleteItem> mCompleteList;
    /**
     * Positions of the kept banners, in mBannerList order; getItemType, getAdIndex and
     * getBannerIndex all read it.
     */
    private List<Integer> mBannerIndex;
    private int mSavePoint;
    /**
     * Row count computed by setTotalSize; getTypeAfterComplet uses it to treat the last position
     * as the footer.
     */
    private int mTotalSize;
    private String mPointName;
    private String mCsUrl;
    /**
     * Position of the completed header row, or 0 when there are no completed items; in that case
     * getTypeAfterComplet never reads it.
     */
    private int mCompleteHeaderIndex;

    /**
     * Row kinds used inside the adapter; getItemViewType maps them onto the integer view types.
     */
    private enum ItemType {
        HEADER,
        AD_ITEM,
        BANNER,
        COMPLETE_HEADER,
        COMPLETED,
        FOOTER
    }

    public AdAdapter(Context context, List<AdItem> adList, List<BannerItem> bannerList, List<CompleteItem> completeList,
                     int savePoint, String pointName) {
        mContext = context;
        mAdList = adList;
        mSavePoint = savePoint;
        mBannerList = bannerList;
        mCompleteList = completeList;
        mBannerIndex = new ArrayList<>();
        mPointName = pointName;

        // Banner filtering must run before setTotalSize, because the row count uses the size of
        // the filtered banner list.
        setBannerAndDone();
        setTotalSize();

        LogUtil.d("ad = " + mAdList.size()
                + ", banner = " + mBannerList.size()
                + ", complete = " + mCompleteList.size()
                + ", total size = " + mTotalSize
                + ", pointName = " + mPointName);
    }

    @Override
    public int getItemCount() {
        return mTotalSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type the switch does not list.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad_header, parent, false);
                holder = new AdHeaderHolder(view, mContext);
                break;
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad, parent, false);
                // The listener is handed over only when the holder is created, so
                // setHolderListener has to be called before rows are laid out for their clicks to
                // reach it.
                holder = new AdHolder(view, mContext);
                ((AdHolder) holder).setListener(mListener);
                break;
            case VIEW_TYPE_BANNER:
                view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_banner, parent, false);
                holder = new BannerHolder(view, mContext);
                break;
            case VIEW_TYPE_COMPLETED_HEADER:
                // The completed header has no layout resource: a plain TextView is built in code
                // with 10 pixel padding, and onBindViewHolder sets its text and colors.
                TextView textView = new TextView(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setLayoutParams(params);
                textView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                holder = new CommonHolder(textView);
                break;
            case VIEW_TYPE_COMPLETED:
                view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_completed, parent, false);
                holder = new CompleteHolder(view, mContext);
                ((CompleteHolder) holder).setListener(mListener);
                break;
            case VIEW_TYPE_FOOTER:
                // The footer's text is filled only here, with the current point name, because
                // onBindViewHolder has no footer case.
                view = LayoutInflater.from(mContext).inflate(R.layout.as2_sdk_item_ad_footer, parent, false);

                TextView tvGuide = (TextView) view.findViewById(R.id.guide_enquiry);
                tvGuide.setText(mContext.getString(R.string.guide_enquiry, mPointName));
                tvGuide.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                TextView adsync = (TextView) view.findViewById(R.id.adsync);
                adsync.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                holder = new FooterHolder(view);
                ((FooterHolder) holder).setListener(mListener, mCsUrl);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The only ItemType not listed is FOOTER, so it falls to the default.
        switch (getItemType(position)) {
            case HEADER:
                type = VIEW_TYPE_HEADER;
                break;
            case BANNER:
                type = VIEW_TYPE_BANNER;
                break;
            case AD_ITEM:
                type = VIEW_TYPE_ITEM;
                break;
            case COMPLETE_HEADER:
                type = VIEW_TYPE_COMPLETED_HEADER;
                break;
            case COMPLETED:
                type = VIEW_TYPE_COMPLETED;
                break;
            default:
                type = VIEW_TYPE_FOOTER;
                break;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemType type = getItemType(position);
        switch (type) {
            case HEADER:
                // Formats the saved points with grouping separators, so 1234567 becomes 1,234,567,
                // using the separator of the default locale.
                DecimalFormat formatter = new DecimalFormat("#,###");
                ((AdHeaderHolder) holder).bindHeader(formatter.format(mSavePoint), mPointName);
                break;
            // getBannerIndex finds this position's slot in mBannerIndex, which is the same as its
            // index in mBannerList.
            case BANNER:
                ((BannerHolder) holder).bindBanner(mBannerList.get(getBannerIndex(position)));
                break;
            case AD_ITEM:
                // The ad index skips the header and every banner at or before this position; with
                // banners at 2 and 5, position 3 is ad 1.
                int idx = getAdIndex(position);
                ((AdHolder) holder).bindAd(mAdList.get(idx), idx, mPointName);
                break;
            case COMPLETE_HEADER:
                TextView tvCompleted = (TextView) holder.itemView;
                tvCompleted.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                tvCompleted.setText(R.string.completed);
                tvCompleted.setTextColor(Color.parseColor("#ffffff"));
                tvCompleted.setBackgroundColor(Color.parseColor("#747474"));
                break;
            case COMPLETED :
                // Completed items start right after their header; with the header at 6, position 7
                // is item 0.
                int completeIdx = position - mCompleteHeaderIndex - 1;
                ((CompleteHolder) holder).bindCompleted(mCompleteList.get(completeIdx), mPointName);
                break;
        }
    }

    /**
     * Keeps only banners whose seq is at most the ad count plus the banners kept before it plus
     * one, so none sits past the last ad, and removes the rest from the passed-in list itself.
     * mBannerIndex keeps the surviving seqs in list order, so its indexes match mBannerList.
     */
    private void setBannerAndDone() {
        int adSize = mAdList.size();
        int maxSeq = adSize + 1;
        Iterator<BannerItem> iterator = mBannerList.iterator();
        while (iterator.hasNext()) {
            BannerItem item = iterator.next();
            // With 3 ads the limit starts at 4 and rises by one for each kept banner: seqs 2, 5
            // and 9 keep 2 (2 ≤ 4) and 5 (5 ≤ 5) but drop 9 (9 > 6).
            if (item.getSeq() <= maxSeq + mBannerIndex.size()) {
                mBannerIndex.add(item.getSeq());
            } else {
                // Removing through the iterator avoids ConcurrentModificationException, and it
                // shrinks the list the caller passed in.
                iterator.remove();
            }
        }

        if (mCompleteList.isEmpty()) {
            mCompleteHeaderIndex = 0;
        } else {
            // Ads and kept banners fill positions 1 up to this sum, so the completed header comes
            // at sum + 1; 3 ads and 2 banners put it at 6.
            int completeHeaderSeq = mAdList.size() + mBannerList.size();
            mCompleteHeaderIndex = completeHeaderSeq + 1;
        }
    }

    private void setTotalSize() {
        // For example, 3 ads, 2 banners and 4 completed items give 9 + 3 = 12 rows: header 0,
        // positions 1 to 5, completed header 6, items 7 to 10 and footer 11.
        mTotalSize = mAdList.size() + mBannerList.size() + mCompleteList.size();
        if (mCompleteList.isEmpty()) {
            mTotalSize = mTotalSize + 2;  // header + footer
        } else {
            mTotalSize = mTotalSize + 3;  // header + completed header + footer
        }
    }

    /**
     * Position 0 is always the header, and banner positions are checked before the completed
     * section.
     */
    private ItemType getItemType(int pos) {
        if (pos == 0) { // header
            return ItemType.HEADER;
        } else {
            if (mBannerList.size() > 0) {
                // contains boxes pos into an Integer, so the comparison is by value.
                if (mBannerIndex.contains(pos)) {
                    return ItemType.BANNER;
                } else {
                    return getTypeAfterComplet(pos);
                }
            } else {
                return getTypeAfterComplet(pos);
            }
        }
    }

    /**
     * Positions before mCompleteHeaderIndex are ads, the one at it is the completed header, and
     * later ones are completed items, except the last position, which is the footer. Without
     * completed items, every remaining position except the last is an ad.
     */
    private ItemType getTypeAfterComplet(int pos) {
        if (mCompleteList.size() > 0) {
            if (pos < mCompleteHeaderIndex) {
                return ItemType.AD_ITEM;
            } else if (pos == mCompleteHeaderIndex) {
                return ItemType.COMPLETE_HEADER;
            } else {
                if (pos < getItemCount() - 1) {
                    return ItemType.COMPLETED;
                } else {
                    return ItemType.FOOTER;
                }
            }
        } else {
            if (pos < getItemCount() - 1) {
                return ItemType.AD_ITEM;
            } else {
                return ItemType.FOOTER;
            }
        }
    }

    /**
     * Subtracts the header and each banner whose seq is at or below pos, stopping at the first seq
     * greater than pos, so this depends on mBannerIndex being in ascending order.
     */
    private int getAdIndex(int pos) {
        int nonAdRows = 1;
        for (Integer seq : mBannerIndex) {
            if (pos < seq) {
                return pos - nonAdRows;
            } else {
                nonAdRows++;
            }
        }

        return pos - nonAdRows;
    }

    /**
     * Returns the index of pos in mBannerIndex, or the list's size when pos is not a banner
     * position; onBindViewHolder calls it only for banner rows.
     */
    private int getBannerIndex(int pos) {
        int idx = 0;
        for (Integer seq : mBannerIndex) {
            if (pos == seq) {
                return idx;
            } else {
                idx++;
            }
        }

        return idx;
    }

    /**
     * Replaces all data and recomputes banner positions and the row count as the constructor does.
     * mBannerIndex is cleared first because setBannerAndDone appends to it and compares against
     * its size. No change notification is sent here.
     */
    public void setData(List<AdItem> adList, List<BannerItem> bannerList, List<CompleteItem> completeList,
                        int savePoint, String pointName) {
        mAdList = adList;
        mBannerList = bannerList;
        mCompleteList = completeList;
        mSavePoint = savePoint;
        mPointName = pointName;
        mBannerIndex.clear();
        setBannerAndDone();
        setTotalSize();
    }

    /**
     * The listener and csUrl reach only holders created after this call, because
     * onCreateViewHolder is where they are handed over.
     */
    public void setHolderListener(HolderInterface listener, String csUrl) {
        mListener = listener;
        mCsUrl = csUrl;
    }
}
