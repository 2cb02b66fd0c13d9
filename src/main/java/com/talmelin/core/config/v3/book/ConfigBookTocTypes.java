/*
 * Holds one boolean flag per table-of-contents layout. ConfigBookToc.getTocType checks them in the
 * order grid, list, tree, list_expandable and returns the first one set.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

import java.io.Serializable;

public class ConfigBookTocTypes implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public ConfigValueBoolean list;
    public ConfigValueBoolean grid;
    public ConfigValueBoolean tree;
    public ConfigValueBoolean list_expandable;
    public ConfigValueBoolean collection;
    
    /**
     * Only list_expandable starts true, so a fresh instance yields "list_expandable" from
     * getTocType.
     */
    public ConfigBookTocTypes() {
        this.list = new ConfigValueBoolean("List", Boolean.FALSE);
        this.grid = new ConfigValueBoolean("Grid", Boolean.FALSE);
        this.tree = new ConfigValueBoolean("Tree", Boolean.FALSE);
        this.list_expandable = new ConfigValueBoolean("List expandable", Boolean.TRUE);
        this.collection = new ConfigValueBoolean("Tree", Boolean.FALSE);
    }
}
