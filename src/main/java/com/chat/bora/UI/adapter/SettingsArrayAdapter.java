/*
 * Binds each SettingsModel in the given list to one row of the list_item layout, with its left and
 * right text in two TextViews. getView inflates a new row only when no recycled view is offered.
 * It keeps the row's two TextViews in a ViewHolder stored as the row's tag, so a recycled row
 * skips the lookups.
 */
package com.chat.bora.UI.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.chat.bora.R;
import com.chat.bora.UI.model.SettingsModel;

import java.util.List;

public class SettingsArrayAdapter extends ArrayAdapter<SettingsModel> {
    private final Activity activity;
    /**
     * The same list reference is handed to ArrayAdapter, so the adapter's count and getView read
     * one shared list; getItems returns that list, not a copy.
     */
    private final List<SettingsModel> items;
    static class ViewHolder {
        protected TextView leftText;
        protected TextView rightText;
    }

    public SettingsArrayAdapter(Activity activity,List<SettingsModel> list)
    {
        super(activity, R.layout.list_item, list);
        this.activity = activity;
        this.items = list;

    }

    public List<SettingsModel> getItems() {
        return items;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.leftText = (TextView) view.findViewById(R.id.text_left);
            viewHolder.rightText = (TextView)view.findViewById(R.id.text_right);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        // Both branches leave a row whose tag is a ViewHolder, because a recycled view was built
        // by the first branch of an earlier call.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.leftText.setText(items.get(position).getLeftText());
        holder.rightText.setText(items.get(position).getRightText());

        return view;
    }
}
