/*
 * Feeds a RecyclerView with a mixed list of search rows: section headers, page hits and content
 * hits. Each item's class picks a view type, onCreateViewHolder inflates the matching cell, and
 * onBindViewHolder binds it. For page and content rows, binding also attaches a click handler that
 * passes the item to the listener. Content rows also receive this adapter and their position so
 * they can expand and collapse themselves.
 */
package com.talmelin.core.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.ui.search.holders.ContentViewHolder;
import com.talmelin.core.ui.search.holders.HeaderViewHolder;
import com.talmelin.core.ui.search.holders.PageViewHolder;
import com.talmelin.core.ui.search.holders.ResultViewHolder;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<ResultViewHolder> {

    /**
     * Owned copy of the rows; setData and clearData replace its contents rather than the
     * reference.
     */
    private ArrayList<Object> items = new ArrayList<>();

    private final SearchContentListInteractionListener listener;

    public SearchResultsAdapter(SearchContentListInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The cast assumes the row at position is a page hit, which holds because this handler is only
     * attached to page rows.
     */
    private void onPageClicked(int position, View v) {
        if (listener != null) listener.onSearchPageSelected((SearchPageResult) items.get(position));
    }

    private void onContentClicked(int position, View v) {
        if (listener != null) listener.onSearchContentSelected((SearchContentResult) items.get(position));
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The codes 0, 1 and 2 must match the branches in onCreateViewHolder; items are expected to be
     * one of the three result classes.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof SearchResultHeader) return 0;
        if (item instanceof SearchPageResult) return 1;
        if (item instanceof SearchContentResult) return 2;

        return -1;
    }

    /**
     * Copies the given rows into the owned list, so later changes to the caller's list do not
     * reach the adapter, then redraws everything.
     */
    public void setData(ArrayList<Object> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((SearchResultHeader) items.get(position));
        } else if (holder instanceof PageViewHolder) {
            ((PageViewHolder) holder).bind((SearchPageResult) items.get(position));
            holder.itemView.setOnClickListener(v -> onPageClicked(position, v));
        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).bind((SearchContentResult) items.get(position), this, position);
            holder.itemView.setOnClickListener(v -> onContentClicked(position, v));
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ResultViewHolder holder = null;

        View view = null;

        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_header_cell, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_page_result_cell, parent, false);
            holder = new PageViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_content_result_cell, parent, false);
            holder = new ContentViewHolder(view);
        }

        return holder;
    }

    public interface SearchContentListInteractionListener {
        void onSearchPageSelected(SearchPageResult page);
        void onSearchContentSelected(SearchContentResult content);
    }

}
