package com.talmelin.core.apis.core.book;

import com.talmelin.core.apis.core.APIBase;

/**
 * Empty base of the book link responses.
 */
public class APIBookResponse extends APIBase {
}
