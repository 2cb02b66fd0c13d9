/*
 * Binds the single title TextView of a search header cell. inflate builds
 * R.layout.search_header_cell and bind finds title by id, then wraps it together with the root
 * ConstraintLayout. With only one lookup there is no labeled block, and a missing title is thrown
 * directly from inside the check.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class SearchHeaderCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  private SearchHeaderCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchHeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchHeaderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the cell root, not the parent. Attaching is
    // handled by addView below, and only when asked.
    View root = inflater.inflate(R.layout.search_header_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchHeaderCellBinding bind(@NonNull View rootView) {
    int id = R.id.title;
    TextView title = rootView.findViewById(id);
    if (title == null) {
      // The name is in package:type/entry form, so the message ends in id/title.
      String missingId = rootView.getResources().getResourceName(id);
      @NonNull NullPointerException missingId1 = new NullPointerException("Missing required view with ID: "
              .concat(missingId));
      throw missingId1;
    }

    // The cast runs only after title was found, so a root that is not a ConstraintLayout throws
    // ClassCastException rather than the missing-view error.
    return new SearchHeaderCellBinding((ConstraintLayout) rootView, title);
  }
}
