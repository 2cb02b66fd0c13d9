/*
 * Wraps the inflated sidebar_generic_cell layout and exposes its RelativeLayout root plus nine
 * views inside it as typed final fields, so callers skip repeated lookups. Both inflate overloads
 * inflate the layout and hand the root to bind. bind finds every required view by id, stops at the
 * first one that is absent, and passes the rest to the private constructor. getRoot and the
 * sidebarCellLayout field both return the same root object.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class SidebarGenericCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout arrowSeparator;

  @NonNull
  public final ImageView icFile;

  @NonNull
  public final CardView itemCardview;

  @NonNull
  public final LinearLayout itemCell;

  @NonNull
  public final FrameLayout itemMarger;

  @NonNull
  public final FrameLayout itemSelection;

  @NonNull
  public final ImageView sidebarCellArrowView;

  @NonNull
  public final ImageView sidebarCellImageView;

  /**
   * Not looked up by id: bind sets it to the root view itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout sidebarCellLayout;

  @NonNull
  public final TextView sidebarCellTextView;

  private SidebarGenericCellBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout arrowSeparator, @NonNull ImageView icFile,
      @NonNull CardView itemCardview, @NonNull LinearLayout itemCell,
      @NonNull FrameLayout itemMarger, @NonNull FrameLayout itemSelection,
      @NonNull ImageView sidebarCellArrowView, @NonNull ImageView sidebarCellImageView,
      @NonNull RelativeLayout sidebarCellLayout, @NonNull TextView sidebarCellTextView) {
    this.rootView = rootView;
    this.arrowSeparator = arrowSeparator;
    this.icFile = icFile;
    this.itemCardview = itemCardview;
    this.itemCell = itemCell;
    this.itemMarger = itemMarger;
    this.itemSelection = itemSelection;
    this.sidebarCellArrowView = sidebarCellArrowView;
    this.sidebarCellImageView = sidebarCellImageView;
    this.sidebarCellLayout = sidebarCellLayout;
    this.sidebarCellTextView = sidebarCellTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SidebarGenericCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until someone
    // adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SidebarGenericCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the inflater can build layout params for the root, but
    // attaching is always done by hand below; when attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.sidebar_generic_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view is still reported even though the root may
    // already sit in parent.
    return bind(root);
  }

  @NonNull
  public static SidebarGenericCellBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Trace: if ic_file is absent, arrow_separator has already passed, id now holds R.id.ic_file,
    // and the break skips every later lookup and the constructor.
    missingId: {
      id = R.id.arrow_separator;
      FrameLayout arrowSeparator = rootView.findViewById(id);
      if (arrowSeparator == null) {
        break missingId;
      }

      id = R.id.ic_file;
      ImageView icFile = rootView.findViewById(id);
      if (icFile == null) {
        break missingId;
      }

      id = R.id.item_cardview;
      CardView itemCardview = rootView.findViewById(id);
      if (itemCardview == null) {
        break missingId;
      }

      id = R.id.item_cell;
      LinearLayout itemCell = rootView.findViewById(id);
      if (itemCell == null) {
        break missingId;
      }

      id = R.id.item_marger;
      FrameLayout itemMarger = rootView.findViewById(id);
      if (itemMarger == null) {
        break missingId;
      }

      id = R.id.item_selection;
      FrameLayout itemSelection = rootView.findViewById(id);
      if (itemSelection == null) {
        break missingId;
      }

      id = R.id.sidebar_cell_arrow_view;
      ImageView sidebarCellArrowView = rootView.findViewById(id);
      if (sidebarCellArrowView == null) {
        break missingId;
      }

      id = R.id.sidebar_cell_image_view;
      ImageView sidebarCellImageView = rootView.findViewById(id);
      if (sidebarCellImageView == null) {
        break missingId;
      }

      // Cast rather than looked up, so id is not changed here; a root that is not a RelativeLayout
      // throws ClassCastException at this point instead of the missing-view exception.
      RelativeLayout sidebarCellLayout = (RelativeLayout) rootView;

      id = R.id.sidebar_cell_text_view;
      TextView sidebarCellTextView = rootView.findViewById(id);
      if (sidebarCellTextView == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null views.
      return new SidebarGenericCellBinding((RelativeLayout) rootView, arrowSeparator, icFile,
          itemCardview, itemCell, itemMarger, itemSelection, sidebarCellArrowView,
          sidebarCellImageView, sidebarCellLayout, sidebarCellTextView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, for example one
    // ending in id/ic_file, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
