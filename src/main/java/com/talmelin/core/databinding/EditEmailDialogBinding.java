/*
 * Binds the email edit dialog layout, rooted in a FrameLayout, to typed references for seven
 * required views: two buttons, a text input layout, a flow layout, a circular progress indicator
 * and two text views. Both inflate overloads finish in bind, which checks the seven IDs one by one
 * and throws on the first absent. An instance exists only when every ID resolved.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.flowlayout.FlowLayout;

public final class EditEmailDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cancel;

  /**
   * A TextInputLayout is the wrapper around the input field rather than the field itself, so the
   * typed text is reached through its inner edit text.
   */
  @NonNull
  public final TextInputLayout email;

  @NonNull
  public final FlowLayout flowLayout;

  /**
   * The view with R.id.indeterminateBar must be a CircularProgressIndicator; any other type with
   * that ID fails with ClassCastException during bind.
   */
  @NonNull
  public final CircularProgressIndicator indeterminateBar;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button update;

  private EditEmailDialogBinding(@NonNull FrameLayout rootView, @NonNull Button cancel,
      @NonNull TextInputLayout email, @NonNull FlowLayout flowLayout,
      @NonNull CircularProgressIndicator indeterminateBar, @NonNull TextView subtitle,
      @NonNull TextView title, @NonNull Button update) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.email = email;
    this.flowLayout = flowLayout;
    this.indeterminateBar = indeterminateBar;
    this.subtitle = subtitle;
    this.title = title;
    this.update = update;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditEmailDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditEmailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated view is the layout root whatever the parent, because attachToRoot is always
    // false at this call.
    View root = inflater.inflate(R.layout.edit_email_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditEmailDialogBinding bind(@NonNull View rootView) {
    int id;
    // The order of checks fixes which ID is reported. With cancel and email present but flowLayout
    // missing, the exception names flowLayout even if later views are also absent.
    missingId: {
      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputLayout email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.flowLayout;
      FlowLayout flowLayout = rootView.findViewById(id);
      if (flowLayout == null) {
        break missingId;
      }

      id = R.id.indeterminateBar;
      CircularProgressIndicator indeterminateBar = rootView.findViewById(id);
      if (indeterminateBar == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update;
      Button update = rootView.findViewById(id);
      if (update == null) {
        break missingId;
      }

      return new EditEmailDialogBinding((FrameLayout) rootView, cancel, email, flowLayout,
          indeterminateBar, subtitle, title, update);
    }
    // getResourceName gives the package-qualified name, in the form package:id/name, which makes
    // the failing ID readable in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
