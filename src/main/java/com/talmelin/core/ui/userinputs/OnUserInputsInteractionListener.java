/*
 * Callbacks for clicks on bookmark, highlight and note entries, each given the page path.
 */
package com.talmelin.core.ui.userinputs;

public interface OnUserInputsInteractionListener
{
    void onUserInputsBookmarkClick( String pagePath );

    void onUserInputsHighlightClick( String pagePath );

    void onUserInputsNoteClick( String pagePath );
}
