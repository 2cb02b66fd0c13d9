/*
 * Inflates the user_inputs_cell layout, or binds an existing copy, and exposes its LinearLayout
 * root with six looked-up children plus layoutCell. layoutCell is not looked up at all; it is the
 * root itself. inflate passes the root to bind, which resolves each child by id, stops at the
 * first missing one, and otherwise hands everything to the private constructor.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class UserInputsCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final ImageView inputIcon;

  @NonNull
  public final TextView inputType;

  /**
   * Always the same object as the root returned by getRoot, since bind assigns it from rootView
   * with no lookup.
   */
  @NonNull
  public final LinearLayout layoutCell;

  @NonNull
  public final TextView textView;

  @NonNull
  public final LinearLayout topLayout;

  private UserInputsCellBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull ImageView delete, @NonNull ImageView inputIcon,
      @NonNull TextView inputType, @NonNull LinearLayout layoutCell, @NonNull TextView textView,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.delete = delete;
    this.inputIcon = inputIcon;
    this.inputType = inputType;
    this.layoutCell = layoutCell;
    this.textView = textView;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInputsCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInputsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows the parent for layout params and never attaches. If attachToParent
    // is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.user_inputs_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInputsCellBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id first, so a break leaves the failing id for the error message. The
    // order is bottom_layout, delete, input_icon, input_type, text_view, then top_layout.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.input_icon;
      ImageView inputIcon = rootView.findViewById(id);
      if (inputIcon == null) {
        break missingId;
      }

      id = R.id.input_type;
      TextView inputType = rootView.findViewById(id);
      if (inputType == null) {
        break missingId;
      }

      // layoutCell is taken from the root by cast, not by findViewById, so it cannot be null and
      // has no break. A root that is not a LinearLayout throws ClassCastException here, before
      // text_view is searched.
      LinearLayout layoutCell = (LinearLayout) rootView;

      id = R.id.text_view;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      return new UserInputsCellBinding((LinearLayout) rootView, bottomLayout, delete, inputIcon,
          inputType, layoutCell, textView, topLayout);
    }
    // id is the last one assigned before the break. The layoutCell step never changes it, so the
    // named id is always one of the six lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
