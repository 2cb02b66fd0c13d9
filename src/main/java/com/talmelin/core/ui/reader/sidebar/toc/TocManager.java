/*
 * Builds and drives the sidebar's table-of-contents tree in a RecyclerView. setBook turns either
 * the book's TOC entries or, when there is no TOC or skipToc is set, its displayed sidebar
 * contents into a TreeNode hierarchy. The build also fills two lookup maps, one keyed by page id
 * and one by local path or target, which selectContent later uses to find the node to highlight.
 * Call setView before setBook, and setBook before any selectContent, since all of them rely on the
 * adapter and the recycler view. Arrow taps toggle a row's expansion, and title taps report a
 * Content or TOC entry to the listener.
 */
package com.talmelin.core.ui.reader.sidebar.toc;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.models.book.v1.BookTocEntry;
import com.talmelin.core.models.book.v1.ContentLink;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.reader.sidebar.SidebarGenericFragment;
import com.talmelin.core.ui.widgets.recyclertreeview.TreeNode;
import com.talmelin.core.ui.widgets.recyclertreeview.TreeViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TocManager {
  private Book book;
  private Context context;
  private SidebarGenericFragment.OnSidebarFragmentInteractionListener listener;
  private RecyclerView recyclerView;
  private TreeViewAdapter adapter;
  /**
   * Several nodes can share a page id, such as a page and its #anchor entries, so each key maps to
   * every matching node in build order.
   */
  private HashMap<String, ArrayList<TreeNode>> nodesByPageId = new HashMap<String, ArrayList<TreeNode>>();
  /**
   * Holds only the first node seen for each path or target; later duplicates are not stored.
   */
  private HashMap<String, TreeNode> nodesByLocalPath = new HashMap<String, TreeNode>();

  /**
   * When true, the book's TOC is ignored and the tree is always built from the sidebar contents.
   */
  private boolean skipToc;

  public TocManager(Context context, SidebarGenericFragment.OnSidebarFragmentInteractionListener listener, boolean skipHeaders) {
    this.context = context;
    this.listener = listener;
    this.skipToc = skipHeaders;
  }

  public void setView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  /**
   * A null book leaves the previous adapter and maps untouched. Otherwise freshly built nodes go
   * into a new adapter that replaces the old one, with each level indented by 16 dp.
   */
  public void setBook(Book book) {
    this.book = book;
    if (book == null) { return; }

    TocNodeBinder nodeBinder = new TocNodeBinder(ReaderEngine.getInstance().getConfigBook().sidebar.levels);
    nodeBinder.setPadding(Utils.dpToPx(context, 16));

    adapter = new TreeViewAdapter(buildNodes(), Arrays.asList(nodeBinder));
    adapter.setPadding(0);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
      @Override
      public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder, int viewType) {
        // View type 0 comes from an arrow tap and 1 from a title tap, as sent by TocNodeBinder. An
        // arrow tap on a node with children only rotates the arrow here.
        if (viewType == 0) {
          if (!node.isLeaf()) {
            onToggle(!node.isExpand(), holder);
          }
        } else {
          // For nodes built from sidebar contents, a non-page entry opens its first child page,
          // and nothing happens if it has none. TOC-built nodes pass the BookTocEntry to the other
          // listener overload.
          if (node.getContent() instanceof TocV1Item) {
            // go to first page if not a content entry
            Content content = ((TocV1Item)node.getContent()).getContent();
            if (content.isPage()) {
              listener.onSidebarContentSelected(((TocV1Item)node.getContent()).getContent());
            } else {
              Content firstPage = content.getFirstChildPage();
              if (firstPage != null) {
                listener.onSidebarContentSelected(firstPage);
              }
            }
          } else if (node.getContent() instanceof TocV2Item) {
            listener.onSidebarContentSelected(((TocV2Item) node.getContent()).getContent());
          }
        }
        return false;
      }

      @Override
      public void onToggle(boolean expand, RecyclerView.ViewHolder holder) {
        TocNodeBinder.ViewHolder toc1VH = (TocNodeBinder.ViewHolder) holder;
        // The rotation is relative to the current angle: +90 when expanding and -90 when
        // collapsing, moving between the 0 and 90 degree angles that TocNodeBinder sets on bind.
        float angle = expand ? 90f: -90f;
        toc1VH.mArrowView.animate().rotationBy(angle).start();
      }
    });
  }

  /**
   * Selects the first node registered for the page id and scrolls to it; an unknown id clears the
   * selection instead.
   */
  public void selectContent(String pageId) {
    ArrayList<TreeNode> nodes = nodesByPageId.get(pageId);
    if (nodes == null || nodes.size() <= 0) { adapter.removeSelection(); return; }
    TreeNode node = nodes.get(0);
    int position = adapter.selectNode(node);
    recyclerView.scrollToPosition(position);
  }

  /**
   * Walks outward from content until a node matches. It first tries the node for its local path if
   * that node is a page, then a page node among those sharing its id, or else the first of them.
   * If nothing matches, it retries with the previous sibling or, for a first child, with the
   * parent. The selection is cleared only when a root has no match. Example: with siblings A, B
   * and C where only A is in the tree, selecting C tries B and then A.
   */
  public void selectContent(Content content) {
    boolean selectOk = true;
    while (true) {
      int nodeScrollIndex = -1;
      TreeNode firstNode = nodesByLocalPath.get(content.getLocalPath());
      // A path match that is not a page is dropped so the page-id lookup can prefer a page entry.
      if (firstNode != null && firstNode.getContent().isPage() == false) {
        firstNode = null;
      }
      if (firstNode == null) {
        ArrayList<TreeNode> nodes = nodesByPageId.get(content.getId());
        if (nodes != null && nodes.size() > 0) {
          if (nodes.size() == 1) {
            firstNode = nodes.get(0);
          } else {
            // get the first page (without #anchor) if any, else the first entry
            firstNode = nodes.get(0);
            for (TreeNode node : nodes) {
              if (node.getContent().isPage()) {
                firstNode = node;
                break;
              }
            }
          }
        }
      }
      if (firstNode != null) {
        nodeScrollIndex = adapter.selectNode(firstNode);
        recyclerView.scrollToPosition(nodeScrollIndex);
        break;
      } else if (content.getParent() != null) {
        // Try previous sibling
        Content prevContent = null;
        // Siblings are matched by local path; prevContent ends as the child just before content,
        // or null when content comes first.
        for (Content parentContent : content.getParent().getContents()) {
          if (parentContent.getLocalPath().equals(content.getLocalPath())) {
            break;
          }
          prevContent = parentContent;
        }
        if (prevContent != null) {
          // select the previous sibling as this content is not in the TOC
          content = prevContent;
        } else {
          // take the parent
          content = content.getParent();
        }
      } else {
        selectOk = false;
        break;
      }
    }
    if (selectOk == false) {
      adapter.removeSelection();
    }
  }

  public void selectContentLink(Content content, ContentLink contentLink) {
  }

  // ************* INTERNALS *******************
  // * with TOC v1
  private List<TreeNode> buildContentNodes(TreeNode itemParent, ArrayList<Content> contents, int level) {
    // Recurses depth-first and skips undisplayed contents together with their whole subtrees.
    // Children are attached through their parent node, so the returned list matters only for the
    // level-0 call. A node is indexed after its children, so a descendant claims a shared local
    // path before its parent does.
    List<TreeNode> rootNodes = new ArrayList<>();
    for (Content content : contents) {
      if (!content.isDisplayed())
        continue;
      TreeNode<TocV1Item> node = new TreeNode<>(new TocV1Item(content), level);
      if (content.getContents().size() > 0) {
        buildContentNodes(node, content.getContents(), level + 1);
      }
      TreeNode parent = itemParent;
      // Check parent
      if (parent != null) {
        parent.addChild(node);
      } else {
        rootNodes.add(node);
      }
      ArrayList<TreeNode> nodes = nodesByPageId.get(content.getId());
      if (nodes == null) { nodes = new ArrayList<TreeNode>(); }
      nodes.add(node);
      nodesByPageId.put(content.getId(), nodes);
      if (nodesByLocalPath.containsKey(content.getLocalPath()) == false) {
        nodesByLocalPath.put(content.getLocalPath(), node);
      }
    }
    return rootNodes;
  }


  // * with TOC 2
  private List<TreeNode> buildTocNodes(TreeNode itemParent, ArrayList<BookTocEntry> contents, int level) {
    List<TreeNode> rootNodes = new ArrayList<>();
    for (BookTocEntry content : contents) {
      TreeNode<TocV2Item> node = new TreeNode<>(new TocV2Item(content), level);
      if (content.children.size() > 0) {
        buildTocNodes(node, content.children, level + 1);
      }
      TreeNode parent = itemParent;
      // Check parent
      if (parent != null) {
        parent.addChild(node);
      } else {
        rootNodes.add(node);
      }
      // Entries with a passthroughV1Id are keyed by their own pageId; others are keyed by the id
      // that book.getOriginalPageIdIfNeeded returns. Local paths are keyed by the entry's target.
      String pageId = content.passthroughV1Id != null ? content.pageId : book.getOriginalPageIdIfNeeded(content.pageId);
      ArrayList<TreeNode> nodes = nodesByPageId.get(pageId);
      if (nodes == null) { nodes = new ArrayList<TreeNode>(); }
      nodes.add(node);
      nodesByPageId.put(pageId, nodes);
      if (nodesByLocalPath.containsKey(content.target) == false) {
        nodesByLocalPath.put(content.target, node);
      }
    }
    return rootNodes;
  }


  /**
   * Both indexes are cleared first because every setBook call rebuilds the tree; otherwise nodes
   * from the replaced adapter would still be found by selectContent. The book must be non-null
   * here, which setBook checks.
   */
  private List<TreeNode> buildNodes() {
    nodesByPageId.clear();
    nodesByLocalPath.clear();
    if (skipToc || book.getTOC() == null) {
      return buildContentNodes(null, book.getSidebarContents(book), 0);
    } else {
      return buildTocNodes(null, book.getTOC(), 0);
    }
  }
}
