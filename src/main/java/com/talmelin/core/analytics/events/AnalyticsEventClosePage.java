/*
 * Carries the id of the page being left and its content metadata, both set once at construction.
 */
package com.talmelin.core.analytics.events;

import com.talmelin.core.models.book.v2.ContentMetaObject;

/**
 * Event for leaving a page, with the page's content metadata.
 */
public class AnalyticsEventClosePage extends AnalyticsEventBase {
    public final String pageId;
    public final ContentMetaObject mContentMetaObject;

    public AnalyticsEventClosePage(String pageId, ContentMetaObject contentMetaObject) {
        this.pageId = pageId;
        mContentMetaObject = contentMetaObject;
    }

    /**
     * Getter for the metadata, which is also reachable through the public final field.
     */
    public ContentMetaObject getContentMetaObject() {
        return mContentMetaObject;
    }
}
