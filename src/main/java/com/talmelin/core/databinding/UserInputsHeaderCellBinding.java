/*
 * Inflates the user_inputs_header_cell layout, or binds an existing copy, and exposes its
 * RelativeLayout root twice, as the root and as headerCell, along with one TextView. inflate
 * always ends in bind, which needs only the title_view lookup to succeed before it calls the
 * private constructor.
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

public final class UserInputsHeaderCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Always the same object as getRoot's result, because bind takes it from the root by cast.
   */
  @NonNull
  public final RelativeLayout headerCell;

  @NonNull
  public final TextView titleView;

  private UserInputsHeaderCellBinding(@NonNull RelativeLayout rootView,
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
  public static UserInputsHeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInputsHeaderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching is done by hand below. A null
    // parent with attachToParent true throws from addView.
    View root = inflater.inflate(R.layout.user_inputs_header_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInputsHeaderCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs first, before any lookup. A root that is not a RelativeLayout fails with
      // ClassCastException instead of the missing-view error.
      RelativeLayout headerCell = (RelativeLayout) rootView;

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      return new UserInputsHeaderCellBinding((RelativeLayout) rootView, headerCell, titleView);
    }
    // Only title_view can fail, so the message always names that id when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
