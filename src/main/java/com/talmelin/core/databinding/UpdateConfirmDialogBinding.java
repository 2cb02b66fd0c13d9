/*
 * Inflates the update_confirm_dialog layout, or wraps a copy that is already inflated, and exposes
 * its root and four child views as typed final fields. Both inflate overloads end in bind. bind
 * looks up each child by id and calls the private constructor only after all of them are found, so
 * no instance exists with a missing view.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

public final class UpdateConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton cancel;

  @NonNull
  public final GtTextView text;

  @NonNull
  public final GtTextView title;

  @NonNull
  public final GtButton updateAll;

  /**
   * Private, so bind is the only way to build an instance, and only after every lookup has
   * succeeded.
   */
  private UpdateConfirmDialogBinding(@NonNull LinearLayout rootView, @NonNull GtButton cancel,
      @NonNull GtTextView text, @NonNull GtTextView title, @NonNull GtButton updateAll) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.text = text;
    this.title = title;
    this.updateAll = updateAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root.
    // Attaching is put off by passing false here. Because addView is then called on the parent,
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.update_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves the failing id in id. The first
    // missing view in this order is the one reported: cancel, text, title, then update_all.
    missingId: {
      id = R.id.cancel;
      GtButton cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.text;
      GtTextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update_all;
      GtButton updateAll = rootView.findViewById(id);
      if (updateAll == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here, after all four lookups have passed.
      return new UpdateConfirmDialogBinding((LinearLayout) rootView, cancel, text, title,
          updateAll);
    }
    // The numeric id is turned into its full resource name, so the exception names the missing
    // view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
