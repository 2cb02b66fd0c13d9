package com.talmelin.core.engines.reader.contentmodifiers;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Fallback for formats without their own modifier: the first page is shown as it is.
 */
public class DefaultContentModifier implements IContentModifier {
    @Override
    public @NonNull String modify(@NonNull final ContentModifierContext contentModifierContext, @NonNull final ArrayList<String> contentPages) {
        // Pages after the first are dropped, and an empty list makes get(0) throw.
        return contentPages.get(0);
    }
}
