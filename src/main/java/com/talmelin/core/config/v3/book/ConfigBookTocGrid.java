/*
 * Holds grid-layout settings for the table of contents, with the column count defaulting to 3.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueNumber;

import java.io.Serializable;

public class ConfigBookTocGrid implements Serializable{

    public ConfigValueNumber nb_columns = new ConfigValueNumber("nb_columns", 3);
    
}
