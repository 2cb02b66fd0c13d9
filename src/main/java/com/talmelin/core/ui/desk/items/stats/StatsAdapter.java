/*
 * Feeds the statistics list: position 0 is the header holder and each later position p shows
 * contentItems[p - 1], so the count is one more than the list size. View type 0 inflates the
 * header layout, and every other position gets a content cell.
 */
package com.talmelin.core.ui.desk.items.stats;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.ui.desk.statsData.ContentStatsItem;

import java.util.ArrayList;
import java.util.Collections;

class StatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<ContentStatsItem> contentItems;

    private LayoutInflater layoutInflater;

    StatsAdapter(Activity activity, ArrayList<ContentStatsItem> contentItems) {
        this.activity = activity;

        layoutInflater = LayoutInflater.from(activity);
        this.contentItems = contentItems;
    }

    /**
     * Sorts the given list in place by ContentStatsItem's natural order, so the caller's list is
     * reordered; notifyDataSetChanged then rebinds every row, including the header.
     */
    void setItems(ArrayList<ContentStatsItem> items) {
        Collections.sort(items);
        this.contentItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; an empty list still shows the header alone.
        return contentItems.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because getItemViewType gives type 0 only at position 0 and
        // onCreateViewHolder builds a header holder for that type.
        if (position == 0)
            ((HeaderStatsItemViewHolder) holder).bind();
        else{
            ((ContentStatsItemViewHolder) holder).bind(contentItems.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.stats_header_layout, parent, false);
            return new HeaderStatsItemViewHolder(activity, view);
        }

		View view = layoutInflater.inflate(R.layout.stats_recycler_item, parent, false);
        return new ContentStatsItemViewHolder(activity, view);
    }

    @Override
    public int getItemViewType(int position) {
        // header
        return position == 0 ? 0 : 1;
    }

}
