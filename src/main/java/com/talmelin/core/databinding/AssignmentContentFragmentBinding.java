/*
 * Binds the assignment list fragment layout. Its FrameLayout root is itself exposed as
 * assignmentContentMainLayout, together with the AutofitRecyclerView found by ID. inflate builds
 * the tree and calls bind, which throws a NullPointerException naming the ID of listAssignments if
 * that view is absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.AutofitRecyclerView;

public final class AssignmentContentFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as rootView. bind takes it from the root rather than by lookup, so it
   * can never trigger the missing-view error.
   */
  @NonNull
  public final FrameLayout assignmentContentMainLayout;

  @NonNull
  public final AutofitRecyclerView listAssignments;

  private AssignmentContentFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout assignmentContentMainLayout,
      @NonNull AutofitRecyclerView listAssignments) {
    this.rootView = rootView;
    this.assignmentContentMainLayout = assignmentContentMainLayout;
    this.listAssignments = listAssignments;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentContentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentContentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assignment_content_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentContentFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a FrameLayout fails here with ClassCastException, before any ID lookup.
      FrameLayout assignmentContentMainLayout = (FrameLayout) rootView;

      id = R.id.listAssignments;
      AutofitRecyclerView listAssignments = rootView.findViewById(id);
      if (listAssignments == null) {
        break missingId;
      }

      return new AssignmentContentFragmentBinding((FrameLayout) rootView,
          assignmentContentMainLayout, listAssignments);
    }
    // Only one lookup can fail, so id always refers to listAssignments when this runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
