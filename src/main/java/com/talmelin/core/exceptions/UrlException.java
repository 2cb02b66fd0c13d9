package com.talmelin.core.exceptions;

/**
 * A url of a page link that could not be decoded.
 */
public class UrlException extends Exception {
    /**
     * Keeps the decoding failure as the cause, so it reaches the caller's log.
     */
    public UrlException(String message, Throwable cause) {
        super(message, cause);
    }
}
