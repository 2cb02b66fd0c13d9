/*
 * Gives typed access to a four-view confirmation layout with two GtButton and two GtTextView
 * children. inflate builds R.layout.update_all_confirm_dialog and hands the root to bind, which
 * looks up each ID in turn and builds an instance only when all four are found. A missing ID ends
 * the lookups and is thrown as a NullPointerException naming that resource.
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

public final class UpdateAllConfirmDialogBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts it to LinearLayout.
   */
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

  private UpdateAllConfirmDialogBinding(@NonNull LinearLayout rootView, @NonNull GtButton cancel,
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
  public static UpdateAllConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateAllConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the dialog's own root, not the parent, so bind gets the view
    // it must cast.
    View root = inflater.inflate(R.layout.update_all_confirm_dialog, parent, false);
    // parent must be non-null here; the root is attached before bind runs, so it stays attached if
    // bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateAllConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The first null breaks out with id still set, so a missing cancel is reported even if
      // update_all is missing too.
      id = R.id.cancel;
      GtButton cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.text;
      // If the found view is not a GtTextView, the assignment throws ClassCastException rather
      // than the missing-ID exception.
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

      // Argument order must match the constructor's: cancel, text, title, updateAll.
      return new UpdateAllConfirmDialogBinding((LinearLayout) rootView, cancel, text, title,
          updateAll);
    }
    // Reached only after a break; a missing update_all gives a message ending in :id/update_all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
