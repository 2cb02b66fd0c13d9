/*
 * Turns the authentication_dialog layout into a typed holder of its views. inflate builds the view
 * tree and hands its root to bind, which finds each required child by id and passes them all to
 * the private constructor. The holder exposes two buttons, two text input layouts, three text
 * views and a progress indicator as final fields, so callers need no further lookups. bind can
 * also be used alone on a tree that is already inflated, and it throws if any expected view is
 * absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;

public final class AuthenticationDialogBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and never null, because bind calls the constructor only after each
   * lookup has returned a view.
   */
  @NonNull
  public final Button cancel;

  @NonNull
  public final TextInputLayout email;

  @NonNull
  public final TextView error;

  @NonNull
  public final CircularProgressIndicator indeterminateBar;

  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button verify;

  private AuthenticationDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancel,
      @NonNull TextInputLayout email, @NonNull TextView error,
      @NonNull CircularProgressIndicator indeterminateBar, @NonNull TextInputLayout password,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull Button verify) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.email = email;
    this.error = error;
    this.indeterminateBar = indeterminateBar;
    this.password = password;
    this.subtitle = subtitle;
    this.title = title;
    this.verify = verify;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthenticationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params for the root, so the root's
    // layout_ attributes are dropped until someone adds it with params of their own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthenticationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the inflater returns the layout's own root rather than
    // parent; attaching comes below, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.authentication_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthenticationDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one ends in an exception naming its id.
    int id;
    // A failed check breaks out of this labelled block with id still holding the id just searched,
    // which skips the return.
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

      id = R.id.error;
      TextView error = rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      id = R.id.indeterminateBar;
      CircularProgressIndicator indeterminateBar = rootView.findViewById(id);
      if (indeterminateBar == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputLayout password = rootView.findViewById(id);
      if (password == null) {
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

      id = R.id.verify;
      Button verify = rootView.findViewById(id);
      if (verify == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; a root of another class makes this cast
      // throw ClassCastException.
      return new AuthenticationDialogBinding((ConstraintLayout) rootView, cancel, email, error,
          indeterminateBar, password, subtitle, title, verify);
    }
    // Example: if there is no email view, cancel is found, id becomes R.id.email, the null check
    // breaks out, and the message names that id in package:id/email form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
