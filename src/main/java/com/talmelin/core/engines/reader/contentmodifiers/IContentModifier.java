package com.talmelin.core.engines.reader.contentmodifiers;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Turns the loaded page bodies into the HTML handed to the WebView.
 */
public interface IContentModifier {
    /**
     * Must return a non-null string even when nothing is changed.
     */
    @NonNull String modify(@NonNull ContentModifierContext contentModifierContext, @NonNull ArrayList<String> contentPages);
}
