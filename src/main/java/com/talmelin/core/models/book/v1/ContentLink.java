package com.talmelin.core.models.book.v1;

import java.io.Serializable;

/**
 * Anchor inside a page, e.g. "#sec1".
 */
public class ContentLink implements Serializable {
    public String anchor;
}
