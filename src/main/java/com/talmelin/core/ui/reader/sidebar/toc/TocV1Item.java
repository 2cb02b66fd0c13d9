/*
 * Adapts a book Content to the tree's TocItem interface for trees built from sidebar contents,
 * reading the title, page flag and children from the wrapped content.
 */
package com.talmelin.core.ui.reader.sidebar.toc;

import com.talmelin.core.R;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.ui.widgets.recyclertreeview.TocItem;

public class TocV1Item implements TocItem {
  private final Content content;

  public TocV1Item(Content content) { this.content = content; }

  public Content getContent() { return content; }
  public String getTitle() { return content.getTitle(); }
  public boolean isPage() { return content.isPage(); }
  /**
   * Counts every child, including children that TocManager skipped because they are not displayed.
   */
  public boolean hasChildren() { return content.getContents().size() > 0; }
  public int getLayoutId() { return R.layout.sidebar_generic_cell; }
  public String toString() { return content.getTitle(); }
}
