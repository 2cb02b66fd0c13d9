/*
 * Adapts a BookTocEntry to the tree's TocItem interface for trees built from the book's TOC.
 */
package com.talmelin.core.ui.reader.sidebar.toc;

import com.talmelin.core.R;
import com.talmelin.core.models.book.v1.BookTocEntry;
import com.talmelin.core.ui.widgets.recyclertreeview.TocItem;

public class TocV2Item implements TocItem {
  private final BookTocEntry entry;

  public TocV2Item(BookTocEntry entry) { this.entry = entry; }

  public BookTocEntry getContent() { return entry; }
  public String getTitle() { return entry.title; }
  /**
   * An entry is a page when it has no children or when its first child points to a different
   * target. A chapter whose first child shares its target is therefore a heading, so the page icon
   * and page-preferring selection go to that child.
   */
  public boolean isPage() { return entry.children.size() == 0 || entry.children.get(0).target.equals(entry.target) == false; }
  public boolean hasChildren() { return entry.children.size() > 0; }
  public int getLayoutId() { return R.layout.sidebar_generic_cell; }
  public String toString() { return entry.title; }
}
