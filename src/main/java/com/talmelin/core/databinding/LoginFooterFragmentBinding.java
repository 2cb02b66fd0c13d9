/*
 * Binds the login_footer_fragment layout, a ConstraintLayout holding three TextViews and a
 * language Spinner. bind resolves the four children in a fixed order and stops at the first one
 * that is absent, throwing with its resource name. When all four are found it builds the binding.
 * inflate just inflates the layout and passes its root to bind.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class LoginFooterFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final Spinner spinnerLanguage;

  @NonNull
  public final TextView termsAndConditions;

  /**
   * Private so that only bind, after its null checks, can create instances; the final fields never
   * change afterwards.
   */
  private LoginFooterFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView contact,
      @NonNull TextView privacyPolicy, @NonNull Spinner spinnerLanguage,
      @NonNull TextView termsAndConditions) {
    this.rootView = rootView;
    this.contact = contact;
    this.privacyPolicy = privacyPolicy;
    this.spinnerLanguage = spinnerLanguage;
    this.termsAndConditions = termsAndConditions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFooterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFooterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the new root rather than parent, which keeps the
    // ConstraintLayout cast in bind valid. attachToParent true with a null parent makes addView
    // throw.
    View root = inflater.inflate(R.layout.login_footer_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFooterFragmentBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.contact;
      TextView contact = rootView.findViewById(id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = rootView.findViewById(id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.spinner_language;
      // The spinner is looked up just like the text views; its adapter and selection are left
      // untouched here.
      Spinner spinnerLanguage = rootView.findViewById(id);
      if (spinnerLanguage == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions;
      TextView termsAndConditions = rootView.findViewById(id);
      if (termsAndConditions == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new LoginFooterFragmentBinding((ConstraintLayout) rootView, contact, privacyPolicy,
          spinnerLanguage, termsAndConditions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
