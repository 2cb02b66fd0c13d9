/*
 * Immutable analytics event bundling ids and names for a book, chapter and page, together with a
 * ContentMetaObject.
 */
package com.talmelin.core.analytics.events;

import com.talmelin.core.models.book.v2.ContentMetaObject;

public class AnalyticsEventOpenPage extends AnalyticsEventBase {
    public final String bookId;
    public final String bookName;
    public final String chapterId;
    public final String chapterName;
    public final String pageId;
    public final String pageName;
    /**
     * Unlike the other fields, this one is also exposed through getContentMetaObject. It holds the
     * reference exactly as passed, so later changes to that object remain visible through the
     * event.
     */
    public final ContentMetaObject mContentMetaObject;

    public AnalyticsEventOpenPage(
            String bookId,
            String bookName,
            String chapterId,
            String chapterName,
            String pageId,
            String pageName,
            ContentMetaObject contentMetaObject) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.pageId = pageId;
        this.pageName = pageName;
        mContentMetaObject = contentMetaObject;
    }

    public ContentMetaObject getContentMetaObject() {
        return mContentMetaObject;
    }
}
