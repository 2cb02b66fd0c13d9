/*
 * Binds the not_validated_user_dialog layout to typed fields: ok and resend as GtButtons, subtext,
 * text and title as GtTextViews. Either inflate path ends in bind, which searches the root's
 * subtree for each ID. bind returns a fully populated binding only when all five are found.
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

public final class NotValidatedUserDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton ok;

  @NonNull
  public final GtButton resend;

  @NonNull
  public final GtTextView subtext;

  @NonNull
  public final GtTextView text;

  @NonNull
  public final GtTextView title;

  /**
   * Only bind calls this, after every lookup has returned a non-null view.
   */
  private NotValidatedUserDialogBinding(@NonNull LinearLayout rootView, @NonNull GtButton ok,
      @NonNull GtButton resend, @NonNull GtTextView subtext, @NonNull GtTextView text,
      @NonNull GtTextView title) {
    this.rootView = rootView;
    this.ok = ok;
    this.resend = resend;
    this.subtext = subtext;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotValidatedUserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent for layout params, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotValidatedUserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.not_validated_user_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotValidatedUserDialogBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // id always holds the most recent ID tried, which is the one reported if the block is left by
    // break. Example: a layout missing only resend gets past ok, then breaks with id set to
    // R.id.resend.
    missingId: {
      id = R.id.ok;
      GtButton ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.resend;
      GtButton resend = rootView.findViewById(id);
      if (resend == null) {
        break missingId;
      }

      id = R.id.subtext;
      GtTextView subtext = rootView.findViewById(id);
      if (subtext == null) {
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

      // The root cast means a layout whose root is not a LinearLayout fails with
      // ClassCastException rather than the missing-view message.
      return new NotValidatedUserDialogBinding((LinearLayout) rootView, ok, resend, subtext, text,
          title);
    }
    // Reached only through a break, never after the return inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
