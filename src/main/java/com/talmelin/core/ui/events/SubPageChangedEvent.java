/*
 * Immutable record of a position inside a content item, with the same fields as PageChangedEvent.
 * It is a separate type with no shared parent besides Object.
 */
package com.talmelin.core.ui.events;

import com.talmelin.core.models.book.v2.HasContent;

public class SubPageChangedEvent {
	protected final HasContent mItem;
	protected final int mPage;
	protected final int mPagesCount;
	protected final int mSubPage;
	protected final int mSubPagesCount;

	/**
	 * Values are stored as given, with no range checks.
	 */
	public SubPageChangedEvent(HasContent item, int page, int pagesCount, int subPage, int subPagesCount) {
		mItem = item;
		mPage = page;
		mPagesCount = pagesCount;
		mSubPage = subPage;
		mSubPagesCount = subPagesCount;
	}

	public HasContent getItem() {
		return mItem;
	}

	public int getPage() {
		return mPage;
	}

	public int getPagesCount() {
		return mPagesCount;
	}

	public int getSubPage() {
		return mSubPage;
	}

	public int getSubPagesCount() {
		return mSubPagesCount;
	}
}
