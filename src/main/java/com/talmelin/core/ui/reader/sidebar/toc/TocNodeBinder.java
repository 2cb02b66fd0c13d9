/*
 * Binds each TOC tree node to a sidebar_generic_cell row and styles it from the per-level sidebar
 * configuration. Indent, colours, bold weight, card elevation and icon opacity depend on the
 * node's level and on whether it is selected or highlighted. The arrow and its separator appear
 * only for nodes with children. Title taps and arrow taps go to the adapter's click listener as
 * view types 1 and 0, which TocManager uses to tell navigation apart from expand and collapse.
 */
package com.talmelin.core.ui.reader.sidebar.toc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talmelin.core.R;
import com.talmelin.core.config.v3.book.ConfigBookSidebarLevel;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.ui.widgets.recyclertreeview.TreeNode;
import com.talmelin.core.ui.widgets.recyclertreeview.TreeViewAdapter;
import com.talmelin.core.ui.widgets.recyclertreeview.TreeViewBinder;
import com.talmelin.core.utils.HtmlUtils;

import java.util.ArrayList;

public class TocNodeBinder extends TreeViewBinder<TocNodeBinder.ViewHolder> {

  private static void onTitleClicked(TreeViewAdapter.OnHolderClickListener l, ViewHolder vh, View v) {
    l.onItemClicked(vh, 1);
  }

  private static void onArrowClicked(TreeViewAdapter.OnHolderClickListener l, ViewHolder vh, View v) {
    l.onItemClicked(vh, 0);
  }

  /**
   * May be null, in which case the fixed fallback colours below are used.
   */
  private final ArrayList<ConfigBookSidebarLevel> levels;
  private int paddingPx;
  public TocNodeBinder(ArrayList<ConfigBookSidebarLevel> levels) {
    this.levels = levels;
  }

  public int getLayoutId() {
    return R.layout.sidebar_generic_cell;
  }
  public void setPadding(int paddingPx) { this.paddingPx = paddingPx; }

  public void bindView(ViewHolder holder, int position, TreeNode node, TreeViewAdapter.OnHolderClickListener listener){

    int nodeLevel = node.getLevel();
    ConfigBookSidebarLevel confLevel = null;
    if (levels != null) {
      // Levels deeper than the configured list reuse its last entry; with three entries, for
      // example, a level-5 node uses index 2.
      int levelIndex = nodeLevel < levels.size() ? nodeLevel : levels.size() - 1;
      confLevel = levels.get(levelIndex);
    }

    // The indent grows linearly with the level: with the 16 dp that TocManager sets, a level-2
    // node gets 32 dp of left padding.
    holder.mItemMarger.setPadding(paddingPx * (nodeLevel), 0, 0, 0);

    // Highlighted nodes get the same text and card styling as selected ones, but only selected
    // nodes get the theme's selection colour behind them.
    boolean isHighlighted = node.isHightlighted() || node.isSelected();

    holder.mItemSelection.setBackgroundColor(node.isSelected() ? ConfigManager.getInstance().getConfigApp().theme.getTheme().selectionColor : ReaderEngine.getInstance().getConfigBook().sidebar.background_color.getValue());
    if (isHighlighted) {
      holder.mTitleView.setTextColor(confLevel != null ? confLevel.selected_text_color.getValue() : 0xFFFFFFFF);
      holder.mTitleView.setTypeface(null, Typeface.BOLD);
      holder.mCardview.setCardBackgroundColor(confLevel != null ? confLevel.selection_color.getValue() : 0x373737);
      holder.mCardview.setElevation(1);
      holder.mFileIcon.setAlpha(1f);
    } else {
      int titleColor = confLevel != null ? confLevel.text_color.getValue() : 0x97FFFFFF;
      holder.mTitleView.setTextColor(titleColor);
      holder.mTitleView.setTypeface(null, Typeface.NORMAL);
      holder.cellLayout.setBackgroundColor(Color.TRANSPARENT);
      holder.mCardview.setCardBackgroundColor(confLevel != null ? confLevel.background_color.getValue() : 0x2C2B2B);
      holder.mCardview.setElevation(0);
      holder.mFileIcon.setAlpha(0.38f);
    }

    holder.mTitleView.setText(HtmlUtils.fromHtml(node.getContent().getTitle()));
    // Listeners are set again on every bind because a recycled holder may now show a different
    // node.
    holder.mTitleView.setOnClickListener(view -> onTitleClicked(listener, holder, view));
    holder.mArrowView.setOnClickListener(view -> onArrowClicked(listener, holder, view));

    // The file icon marks page entries only, as decided by each TocItem's isPage.
    holder.mFileIcon.setVisibility(node.getContent().isPage() ? View.VISIBLE : View.GONE);
    if (node.getContent().hasChildren()) {
      holder.mArrowView.setVisibility(View.VISIBLE);
      holder.mArrowSeparator.setVisibility(View.VISIBLE);
      // The rotation is restored from the node's expansion state on every bind, so a recycled row
      // never keeps a leftover animated angle.
      holder.mArrowView.setRotation(node.isExpand() ? 90f : 0f);
    } else {
      holder.mArrowView.setVisibility(View.GONE);
      holder.mArrowSeparator.setVisibility(View.GONE);
    }
    // Thumbnails are always hidden, whatever the book's show_thumbnails setting.
    holder.mThumbnailView.setVisibility(View.GONE);
  }

  @Override
  public ViewHolder provideViewHolder(View itemView) {
    return new ViewHolder(itemView);
  }

  public class ViewHolder extends TreeViewBinder.ViewHolder {
    private RelativeLayout cellLayout;
    public TextView mTitleView;
    public ImageView mThumbnailView;
    public ImageView mArrowView, mFileIcon;

    public FrameLayout mItemSelection, mItemMarger, mArrowSeparator;
    public boolean isSelected;
    public CardView mCardview;

    public ViewHolder(View rootView) {
      super(rootView);
      cellLayout = (RelativeLayout) findViewById(R.id.sidebar_cell_layout);
      mItemSelection = rootView.findViewById(R.id.item_selection);
      mItemMarger = rootView.findViewById(R.id.item_marger);
      mArrowSeparator = rootView.findViewById(R.id.arrow_separator);
      mCardview = rootView.findViewById(R.id.item_cardview);
      mTitleView = rootView.findViewById(R.id.sidebar_cell_text_view);
      mThumbnailView = rootView.findViewById(R.id.sidebar_cell_image_view);
      mArrowView = rootView.findViewById(R.id.sidebar_cell_arrow_view);
      mFileIcon =  rootView.findViewById(R.id.ic_file);
    }
  }

}
