/*
 * Binds the email-already-used layout to typed references for two custom buttons and two custom
 * text views under a LinearLayout root. bind looks up cancel, login, text and title in that order
 * and throws with the resource name of the first missing one; otherwise all four go to the private
 * constructor.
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

public final class EmailAlreadyUsedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton cancel;

  @NonNull
  public final GtButton login;

  @NonNull
  public final GtTextView text;

  @NonNull
  public final GtTextView title;

  /**
   * Private, so instances come only from bind, after every view was found.
   */
  private EmailAlreadyUsedBinding(@NonNull LinearLayout rootView, @NonNull GtButton cancel,
      @NonNull GtButton login, @NonNull GtTextView text, @NonNull GtTextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.login = login;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailAlreadyUsedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; a caller that needs the root in a container adds it there itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailAlreadyUsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.email_already_used, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailAlreadyUsedBinding bind(@NonNull View rootView) {
    int id;
    // One id variable is reused across the lookups, so the shared error path below needs no
    // per-view branch; the value left in it is the failing ID.
    missingId: {
      id = R.id.cancel;
      GtButton cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.login;
      GtButton login = rootView.findViewById(id);
      if (login == null) {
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

      // The cast assumes a LinearLayout at the top of email_already_used; any other root throws
      // ClassCastException.
      return new EmailAlreadyUsedBinding((LinearLayout) rootView, cancel, login, text, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
