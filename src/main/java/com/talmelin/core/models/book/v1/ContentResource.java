package com.talmelin.core.models.book.v1;

import java.io.Serializable;

/**
 * Resource (image, css, media...) listed by a content node; only carried along.
 */
public class ContentResource implements Serializable {
}
