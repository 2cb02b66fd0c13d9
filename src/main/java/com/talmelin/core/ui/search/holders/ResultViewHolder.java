package com.talmelin.core.ui.search.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the search result rows; subclasses bind their title view.
 */
public class ResultViewHolder extends RecyclerView.ViewHolder {
    /**
     * Left null by this constructor; a subclass must set it before binding.
     */
    public TextView title;

    public ResultViewHolder(View itemView) {
        super(itemView);
    }
}
