package com.talmelin.core.apis.v1.book;

import com.talmelin.core.apis.core.book.APIBookResponse;

/**
 * Download link of a book; a null link cancels the download.
 */
public class APIBookResponseV1 extends APIBookResponse {
    /**
     * Filled by Gson by name; it stays null when the JSON has no link.
     */
    public String link;
}
