/*
 * Binds the bottom_sheet_sorters layout: a LinearLayout root, also exposed as bottomSheet, plus a
 * RadioGroup and a TextView found by id. The inflate overloads inflate
 * R.layout.bottom_sheet_sorters and call bind. bind returns a full binding or throws, naming the
 * first missing child.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class BottomSheetSortersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, assigned in bind without any lookup.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  /**
   * RadioGroup, so the selected child can be read from this field. A view of another class at this
   * id makes bind throw ClassCastException.
   */
  @NonNull
  public final RadioGroup sortersGroup;

  @NonNull
  public final TextView textView;

  private BottomSheetSortersBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull RadioGroup sortersGroup,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.sortersGroup = sortersGroup;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSortersBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSortersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater. parent only informs the root's layout params.
    View root = inflater.inflate(R.layout.bottom_sheet_sorters, parent, false);
    // A null parent with true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSortersBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // The root cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any child is checked.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      // id is first assigned here. Every break follows such an assignment, so the error path
      // always has an id.
      id = R.id.sortersGroup;
      RadioGroup sortersGroup = (RadioGroup) rootView.findViewById(id);
      if (sortersGroup == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      return new BottomSheetSortersBinding((LinearLayout) rootView, bottomSheet, sortersGroup,
          textView);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
