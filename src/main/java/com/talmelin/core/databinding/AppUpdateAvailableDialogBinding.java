/*
 * Binds the app-update dialog layout, which has a LinearLayout root, two buttons and two text
 * views. inflate creates the tree and defers to bind. bind resolves the four views by ID in a
 * fixed order and builds the holder only when all are present; otherwise it throws a
 * NullPointerException naming the first absent one.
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

public final class AppUpdateAvailableDialogBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so the layout's top element must be one or
   * construction fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton later;

  @NonNull
  public final GtTextView text;

  @NonNull
  public final GtTextView title;

  @NonNull
  public final GtButton update;

  private AppUpdateAvailableDialogBinding(@NonNull LinearLayout rootView, @NonNull GtButton later,
      @NonNull GtTextView text, @NonNull GtTextView title, @NonNull GtButton update) {
    this.rootView = rootView;
    this.later = later;
    this.text = text;
    this.title = title;
    this.update = update;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppUpdateAvailableDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppUpdateAvailableDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; the parent, if any, supplies layout params, and addView below
    // attaches the root only when asked.
    View root = inflater.inflate(R.layout.app_update_available_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppUpdateAvailableDialogBinding bind(@NonNull View rootView) {
    int id;
    // If later is found but text is not, id is R.id.text at the break, and the error names that
    // view; title and update are then never looked up.
    missingId: {
      id = R.id.later;
      GtButton later = rootView.findViewById(id);
      if (later == null) {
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

      id = R.id.update;
      GtButton update = rootView.findViewById(id);
      if (update == null) {
        break missingId;
      }

      // All four references are non-null here.
      return new AppUpdateAvailableDialogBinding((LinearLayout) rootView, later, text, title,
          update);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
