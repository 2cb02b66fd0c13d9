package com.talmelin.core.apis.core.book;

/**
 * Empty base of the book link requests; each version adds its own fields.
 */
public class APIBookParams {
}
