/*
 * Message posted by the vertical pager when a page is selected, carrying the source view, the new
 * page index and that page's item.
 */
package com.talmelin.core.ui.reader.verticalpager;

import com.talmelin.core.models.book.v2.HasContent;

public class VerticalPageChangedEvent {
    protected final Object mView;
    protected final int mPosition;
    protected final HasContent mItem;

    public VerticalPageChangedEvent(Object view, int position, HasContent item) {
        mView = view;
        mPosition = position;
        mItem = item;
    }

    public HasContent getItem() {
        return mItem;
    }
    public int getPosition() {
        return mPosition;
    }
    public Object getView() {

        return mView;
    }
}
