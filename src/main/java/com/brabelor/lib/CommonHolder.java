package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the completed header, a TextView that AdAdapter builds and binds itself through itemView.
 */
public class CommonHolder extends RecyclerView.ViewHolder {

    public CommonHolder(View itemView) {
        super(itemView);
    }
}
