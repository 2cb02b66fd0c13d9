/*
 * Shows a tree as a flat list called displayed, rebuilt from the roots by a depth-first walk that
 * goes into a node's children only when the node is expanded. Adapter positions index into that
 * list. The view type is the layout id of the node's content, which is used both to inflate the
 * row and to pick its binder. Clicks reported by binders reach onHolderClicked, which offers them
 * to the listener first and then toggles expansion, notifying only the inserted or removed range.
 * selectNode and removeSelection reset flags across the whole tree and redraw every row.
 */
package com.talmelin.core.ui.widgets.recyclertreeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree of TreeNode as a flat list: the roots, and the children of every expanded node.
 * Each row is made by the binder whose layout id is the node content's.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnHolderClickListener {
        void onItemClicked(RecyclerView.ViewHolder holder, int type);
    }

    public interface OnTreeNodeListener {
        /** Return true to stop the default handling (type 0 toggles the node). */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder, int type);

        void onToggle(boolean expand, RecyclerView.ViewHolder holder);
    }

    private final List<TreeNode> roots;
    private final List<? extends TreeViewBinder> binders;
    private final List<TreeNode> displayed = new ArrayList<>();
    private OnTreeNodeListener listener;
    private int padding;

    public TreeViewAdapter(List<TreeNode> roots, List<? extends TreeViewBinder> binders) {
        this.roots = roots;
        this.binders = binders;
        // displayed has to be filled before the RecyclerView first asks for the item count.
        refresh();
    }

    public void setOnTreeNodeListener(OnTreeNodeListener listener) {
        this.listener = listener;
    }

    /** Left padding added per level of depth to every row. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    private void refresh() {
        displayed.clear();
        addVisible(roots);
    }

    /**
     * Each node is added before its visible descendants, so the children of an expanded node come
     * directly after it.
     */
    private void addVisible(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            displayed.add(node);
            if (node.isExpand()) {
                addVisible(node.getChildList());
            }
        }
    }

    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : binders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        // A layout id that no binder matches falls back to the first binder, so binders must not
        // be empty.
        return binders.get(0);
    }

    @Override
    public int getItemViewType(int position) {
        return displayed.get(position).getContent().getLayoutId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is a layout resource id and is inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayed.get(position);
        if (padding > 0) {
            // The indent is the node's level times padding. For example, level 2 with padding 24
            // gives 48 pixels. When padding is 0 the row keeps its own padding.
            holder.itemView.setPadding(node.getLevel() * padding, 0, 0, 0);
        }
        binderFor(getItemViewType(position)).bindView(holder, position, node, this::onHolderClicked);
    }

    @Override
    public int getItemCount() {
        return displayed.size();
    }

    private void onHolderClicked(RecyclerView.ViewHolder holder, int type) {
        // A holder that is being removed has no position, so the click is dropped.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        TreeNode node = displayed.get(position);
        if (listener != null && listener.onClick(node, holder, type)) {
            return;
        }
        // The number of changed rows is the size of the list before the toggle minus its size
        // after. Collapsing a node removes its whole visible subtree, deeper expanded levels
        // included. Expanding it again restores those levels, because their expand flags are kept.
        // Expanding position 3 when 10 rows are shown and the list grows to 12 inserts 2 rows at
        // position 4.
        if (type == 0 && !node.isLeaf()) {
            int before = displayed.size();
            node.setExpand(!node.isExpand());
            refresh();
            if (node.isExpand()) {
                notifyItemRangeInserted(position + 1, displayed.size() - before);
            } else {
                notifyItemRangeRemoved(position + 1, before - displayed.size());
            }
        }
    }

    /** Selects the node, highlights and expands its ancestors; returns its position in the list. */
    public int selectNode(TreeNode node) {
        // Only the selected and highlighted flags are cleared. Expand flags stay, so branches
        // opened by an earlier selection remain open.
        clearFlags(roots);
        node.setSelected(true);
        for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            parent.setHighlighted(true);
            parent.setExpand(true);
        }
        refresh();
        notifyDataSetChanged();
        // The result is -1 when the node cannot be reached from the roots.
        return displayed.indexOf(node);
    }

    public void removeSelection() {
        clearFlags(roots);
        notifyDataSetChanged();
    }

    private static void clearFlags(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.setSelected(false);
            node.setHighlighted(false);
            clearFlags(node.getChildList());
        }
    }
}
