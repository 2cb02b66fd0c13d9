package com.talmelin.core.ui.widgets.recyclertreeview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and fills the rows of one layout for TreeViewAdapter.
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> {

    /**
     * Receives the view inflated from getLayoutId().
     */
    public abstract VH provideViewHolder(View itemView);

    /**
     * Must be unique among the adapter's binders; it picks the binder of each row.
     */
    public abstract int getLayoutId();

    /** listener.onItemClicked(holder, type) reports a click; type 0 toggles the node. */
    public abstract void bindView(VH holder, int position, TreeNode node, TreeViewAdapter.OnHolderClickListener listener);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }

        /**
         * Searches only within this row's view.
         */
        protected View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
