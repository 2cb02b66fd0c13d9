package com.talmelin.core.engines.reader.postloadingmodifiers;

import java.util.ArrayList;

/**
 * Rewrites the raw page bodies right after they are read, before the format's content modifier.
 */
public interface IPostLoadingContentModifier {
    /**
     * The list returned is the one used next, in place of the input.
     */
    ArrayList<String> modify(ArrayList<String> contentPages);
}
