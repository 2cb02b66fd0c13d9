/*
 * Binds a page search hit to its cell, showing the page title and a localized page-type label
 * followed by the page number.
 */
package com.talmelin.core.ui.search.holders;

import android.view.View;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.search.SearchPageResult;

public class PageViewHolder extends ResultViewHolder {

    public TextView num;

    public PageViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.page_title);
        num = itemView.findViewById(R.id.page_number);
    }

    public void bind(SearchPageResult item) {
        title.setText(item.getPageTitle());
        num.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_TYPE_PAGE") + " " + item.getPageNum());

    }

}
