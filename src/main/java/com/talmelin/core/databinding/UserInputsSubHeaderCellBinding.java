/*
 * Inflates the user_inputs_sub_header_cell layout, or binds an existing copy, and exposes its
 * RelativeLayout root as both the root and headerCell, plus one TextView. Both inflate overloads
 * pass their root to bind. bind resolves only title_view and constructs the binding when it is
 * found.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class UserInputsSubHeaderCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root, since bind assigns it from rootView by cast with no lookup.
   */
  @NonNull
  public final RelativeLayout headerCell;

  @NonNull
  public final TextView titleView;

  private UserInputsSubHeaderCellBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout headerCell, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.headerCell = headerCell;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInputsSubHeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInputsSubHeaderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the parent only supplies layout params.
    // attachToParent true therefore needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.user_inputs_sub_header_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInputsSubHeaderCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before the single lookup. A root of any type other than RelativeLayout throws
      // ClassCastException here.
      RelativeLayout headerCell = (RelativeLayout) rootView;

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      return new UserInputsSubHeaderCellBinding((RelativeLayout) rootView, headerCell, titleView);
    }
    // Reached only when title_view is absent, so this always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
