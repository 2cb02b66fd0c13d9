/*
 * Binds the assignment detail fragment layout: a LinearLayout root containing an
 * AssignmentDetailItemView and a NestedScrollView. inflate creates the tree and hands it to bind,
 * which finds both views by ID and builds the holder. If either view is missing, construction
 * stops with a NullPointerException naming its resource.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.assignmentdetails.AssignmentDetailItemView;

public final class AssignmentDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The item view is found by ID; the holder does not configure it and only keeps the reference.
   */
  @NonNull
  public final AssignmentDetailItemView assignmentDetailItem;

  @NonNull
  public final NestedScrollView scrollDetailItem;

  private AssignmentDetailFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AssignmentDetailItemView assignmentDetailItem,
      @NonNull NestedScrollView scrollDetailItem) {
    this.rootView = rootView;
    this.assignmentDetailItem = assignmentDetailItem;
    this.scrollDetailItem = scrollDetailItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assignment_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentDetailFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.assignment_detail_item;
      AssignmentDetailItemView assignmentDetailItem = rootView.findViewById(id);
      if (assignmentDetailItem == null) {
        break missingId;
      }

      // This is checked after the item view, so when both views are absent the error reports
      // assignment_detail_item.
      id = R.id.scroll_detail_item;
      NestedScrollView scrollDetailItem = rootView.findViewById(id);
      if (scrollDetailItem == null) {
        break missingId;
      }

      return new AssignmentDetailFragmentBinding((LinearLayout) rootView, assignmentDetailItem,
          scrollDetailItem);
    }
    // id is the ID of the lookup that returned null, turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
