/*
 * Binds a section title row of the search results: the title view declared on ResultViewHolder is
 * looked up at construction and set from the header's title on each bind.
 */
package com.talmelin.core.ui.search.holders;

import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.ui.search.SearchResultHeader;

/**
 * Section title row of the search results (search_header_cell).
 */
public class HeaderViewHolder extends ResultViewHolder {

    public HeaderViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(SearchResultHeader header) {
        title.setText(header.getTitle());
    }
}
