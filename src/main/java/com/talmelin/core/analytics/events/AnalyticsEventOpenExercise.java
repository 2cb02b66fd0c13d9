package com.talmelin.core.analytics.events;

import com.talmelin.core.models.book.v2.ContentMetaObject;

/**
 * Event for opening an exercise, with the content metadata of its page.
 */
public class AnalyticsEventOpenExercise extends AnalyticsEventBase {
    public final String exerciseId;
    /**
     * The public field and the getter return the same object, stored as given and possibly null.
     */
    public final ContentMetaObject mContentMetaObject;

    public AnalyticsEventOpenExercise(String exerciseId, ContentMetaObject contentMetaObject) {
        this.exerciseId = exerciseId;
        mContentMetaObject = contentMetaObject;
    }

    public ContentMetaObject getContentMetaObject() {
        return mContentMetaObject;
    }
}
