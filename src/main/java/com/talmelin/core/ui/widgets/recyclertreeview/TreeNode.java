package com.talmelin.core.ui.widgets.recyclertreeview;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by TreeViewAdapter: its content, depth, children, and whether it is
 * expanded, selected or highlighted (an ancestor of the selected node).
 */
public class TreeNode<T extends TocItem> {
    /**
     * A node of the tree that TreeViewAdapter shows.
     */
    private final T content;
    private final int level;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expand, selected, highlighted;

    public TreeNode(T content, int level) {
        this.content = content;
        this.level = level;
    }

    /**
     * Sets the child's parent and returns this node so calls can be chained. The child's level is
     * not checked against this node's.
     */
    public TreeNode<T> addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public T getContent() { return content; }
    public int getLevel() { return level; }
    public TreeNode getParent() { return parent; }
    /**
     * This is the live list; children added to it directly get no parent link.
     */
    public List<TreeNode> getChildList() { return children; }
    /**
     * A node with no children is never toggled by the adapter.
     */
    public boolean isLeaf() { return children.isEmpty(); }
    public boolean isExpand() { return expand; }
    public void setExpand(boolean expand) { this.expand = expand; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isHightlighted() { return highlighted; }
    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
}
