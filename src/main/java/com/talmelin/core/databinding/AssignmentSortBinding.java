/*
 * Binds the assignment_sort layout, a RelativeLayout root holding a TextView, a FrameLayout and a
 * Spinner. The inflate overloads inflate that layout, optionally add it to a parent, and pass its
 * root to bind, which resolves sortBy, spinnerContainer and spinnerSortBy in that order before
 * calling the private constructor. A missing child ends in NullPointerException naming its ID, so
 * no instance ever has a null field.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class AssignmentSortBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView sortBy;

  @NonNull
  public final FrameLayout spinnerContainer;

  @NonNull
  public final Spinner spinnerSortBy;

  private AssignmentSortBinding(@NonNull RelativeLayout rootView, @NonNull TextView sortBy,
      @NonNull FrameLayout spinnerContainer, @NonNull Spinner spinnerSortBy) {
    this.rootView = rootView;
    this.sortBy = sortBy;
    this.spinnerContainer = spinnerContainer;
    this.spinnerSortBy = spinnerSortBy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): nothing is attached, and the returned root has no
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assignment_sort, parent, false);
    if (attachToParent) {
      // Added after inflation rather than by the inflater, so that root, not parent, is what bind
      // receives; parent must be non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentSortBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.sortBy;
      TextView sortBy = rootView.findViewById(id);
      if (sortBy == null) {
        break missingId;
      }

      id = R.id.spinnerContainer;
      FrameLayout spinnerContainer = rootView.findViewById(id);
      if (spinnerContainer == null) {
        break missingId;
      }

      id = R.id.spinnerSortBy;
      Spinner spinnerSortBy = rootView.findViewById(id);
      if (spinnerSortBy == null) {
        break missingId;
      }

      // The root passed in must itself be a RelativeLayout, or this cast throws ClassCastException
      // after all three lookups have succeeded.
      return new AssignmentSortBinding((RelativeLayout) rootView, sortBy, spinnerContainer,
          spinnerSortBy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
