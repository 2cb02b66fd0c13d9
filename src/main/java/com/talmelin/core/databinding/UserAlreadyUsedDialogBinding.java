/*
 * Inflates the user_already_used_dialog layout, or wraps an already inflated one, and exposes its
 * LinearLayout root and nine child views: two buttons, two check boxes, two plain text views and
 * three GtTextViews. inflate always hands its root to bind. bind resolves the nine ids one after
 * another and builds the instance only when every lookup returns a view. The first missing view
 * ends the search with a NullPointerException that carries that view's resource name.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

public final class UserAlreadyUsedDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton cancel;

  /**
   * Declared as CheckBox, so the view under cb_accept_policy must be a CheckBox or subclass. The
   * generic findViewById result is cast at assignment, and a mismatch throws ClassCastException.
   */
  @NonNull
  public final CheckBox cbAcceptPolicy;

  @NonNull
  public final CheckBox cbAcceptTc;

  @NonNull
  public final GtButton link;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView termsAndConditions;

  @NonNull
  public final GtTextView text1;

  @NonNull
  public final GtTextView text2;

  @NonNull
  public final GtTextView title;

  /**
   * Private, with all ten references required non-null; bind is the only caller.
   */
  private UserAlreadyUsedDialogBinding(@NonNull LinearLayout rootView, @NonNull GtButton cancel,
      @NonNull CheckBox cbAcceptPolicy, @NonNull CheckBox cbAcceptTc, @NonNull GtButton link,
      @NonNull TextView privacyPolicy, @NonNull TextView termsAndConditions,
      @NonNull GtTextView text1, @NonNull GtTextView text2, @NonNull GtTextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.cbAcceptPolicy = cbAcceptPolicy;
    this.cbAcceptTc = cbAcceptTc;
    this.link = link;
    this.privacyPolicy = privacyPolicy;
    this.termsAndConditions = termsAndConditions;
    this.text1 = text1;
    this.text2 = text2;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserAlreadyUsedDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserAlreadyUsedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; it only uses the parent for the root's layout params. Attaching
    // happens by hand below, and only when asked. A null parent with attachToParent true throws
    // from addView.
    View root = inflater.inflate(R.layout.user_already_used_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserAlreadyUsedDialogBinding bind(@NonNull View rootView) {
    int id;
    // Nine lookups run in a fixed order, starting with cancel. Each one first writes its id to id,
    // so a break carries the exact failing id out of the block. Later ids are not checked once one
    // fails.
    missingId: {
      id = R.id.cancel;
      GtButton cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cb_accept_policy;
      CheckBox cbAcceptPolicy = rootView.findViewById(id);
      if (cbAcceptPolicy == null) {
        break missingId;
      }

      id = R.id.cb_accept_tc;
      CheckBox cbAcceptTc = rootView.findViewById(id);
      if (cbAcceptTc == null) {
        break missingId;
      }

      id = R.id.link;
      GtButton link = rootView.findViewById(id);
      if (link == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = rootView.findViewById(id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions;
      TextView termsAndConditions = rootView.findViewById(id);
      if (termsAndConditions == null) {
        break missingId;
      }

      id = R.id.text1;
      GtTextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      GtTextView text2 = rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root. It runs only after all nine children are found, so a
      // wrong root type surfaces as ClassCastException rather than the missing-view error.
      return new UserAlreadyUsedDialogBinding((LinearLayout) rootView, cancel, cbAcceptPolicy,
          cbAcceptTc, link, privacyPolicy, termsAndConditions, text1, text2, title);
    }
    // Reached only through a break. id then holds the last id assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
