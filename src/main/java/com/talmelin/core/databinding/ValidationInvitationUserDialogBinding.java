/*
 * Wraps the validation_invitation_user_dialog layout: a LinearLayout root with one GtButton and
 * three GtTextView children. Both inflate methods inflate the layout and pass it to bind, which
 * looks up the four children by id in a fixed order. The instance is built only when all are
 * found; otherwise bind throws, naming the first missing id. The object keeps just these final
 * references.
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

public final class ValidationInvitationUserDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton ok;

  @NonNull
  public final GtTextView subtext;

  @NonNull
  public final GtTextView text;

  @NonNull
  public final GtTextView title;

  /**
   * Private, so only bind creates instances. subtext, text and title share the GtTextView type, so
   * swapped arguments would compile; the argument order must match the call in bind.
   */
  private ValidationInvitationUserDialogBinding(@NonNull LinearLayout rootView,
      @NonNull GtButton ok, @NonNull GtTextView subtext, @NonNull GtTextView text,
      @NonNull GtTextView title) {
    this.rootView = rootView;
    this.ok = ok;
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
  public static ValidationInvitationUserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValidationInvitationUserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false; attaching is done below only when attachToParent is true, and then
    // parent must not be null.
    View root = inflater.inflate(R.layout.validation_invitation_user_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValidationInvitationUserDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.ok;
      // The cast to GtButton runs before the null check, so a view with this id of another class
      // throws ClassCastException, not the missing-view error.
      GtButton ok = (GtButton) rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.subtext;
      GtTextView subtext = (GtTextView) rootView.findViewById(id);
      if (subtext == null) {
        break missingId;
      }

      id = R.id.text;
      GtTextView text = (GtTextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = (GtTextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a LinearLayout for this
      // cast to pass.
      return new ValidationInvitationUserDialogBinding((LinearLayout) rootView, ok, subtext, text,
          title);
    }
    // Example: if ok and subtext exist but text is absent, id holds R.id.text here and title is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
