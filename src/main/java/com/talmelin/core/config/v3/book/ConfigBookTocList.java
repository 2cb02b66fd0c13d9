/*
 * Holds list-layout settings for the table of contents; it declares only a serialVersionUID.
 */
package com.talmelin.core.config.v3.book;

import java.io.Serializable;

public class ConfigBookTocList implements Serializable{

    private static final long serialVersionUID = 1L;

}
