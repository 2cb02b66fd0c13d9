/*
 * Holds one navigation entry: its target ref, its title, an optional li id, its parent and its
 * list of children, plus helpers that derive paths from ref.
 */
package com.talmelin.core.epub.toc;

import java.util.ArrayList;

public class TocItem {

	private ArrayList<TocItem> children;
	private String ref;
    private String refId;
	private String title;
	private TocItem parent;

	public TocItem(String ref, String title, TocItem parent) {
		this.title = title;
		this.ref = ref;
		this.parent = parent;
		children = new ArrayList<>();
	}

	public void addChild(TocItem item)
	{
		children.add(item);
	}

	/**
	 * If ref starts with "../", every "../" in it is replaced by basePath; for example,
	 * "../Text/c1.xhtml" with "OEBPS/" gives "OEBPS/Text/c1.xhtml". Any other ref simply gets
	 * basePath put in front.
	 */
	public String computePath(String basePath)
	{
		if(ref.startsWith("../"))
			return ref.replace("../", basePath);
		return basePath + ref;
	}

	/**
	 * Returns the live list, so callers such as Toc.parseItems add children to it directly.
	 */
	public ArrayList<TocItem> getChildren()
	{
		return children;
	}

	public TocItem getParent() {
		return parent;
	}

	public String getRef() {
		return this.ref;
	}

    public String getRefId() {
        return this.refId;
    }

	/**
	 * Drops the fragment, so "c1.xhtml#s2" gives "c1.xhtml".
	 */
	public String getRefWithoutTag()
	{
		int pos = ref.indexOf('#');
		return pos == -1 ? ref : ref.substring(0, pos);
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isPathRef()
	{
		return ref.startsWith("../") || ref.contains("/");
	}

    public void setRefId(String refId) {
        this.refId = refId;
    }
}
