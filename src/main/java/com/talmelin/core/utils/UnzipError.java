package com.talmelin.core.utils;

/**
 * Outcome of an unzip job.
 */
public enum UnzipError {
    /**
     * The job either succeeds here or ends in one of the two exception kinds.
     */
    NO_ERROR,
    ZIP_EXCEPTION,
    IO_EXCEPTION
}
