/*
 * Holds typed references to the views of the registration layout, so callers do not need to look
 * anything up. inflate builds R.layout.register_fragment and hands its root to bind. bind finds
 * each of the 22 child views by id and passes them all to the private constructor. bind also works
 * on a tree inflated elsewhere, as long as its root is a FrameLayout. Every field is final and set
 * once, so each instance is tied to one inflated tree, and a second inflate gives a separate
 * instance with separate views.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

/**
 * Instances exist only after every required view has been found, so no public field is ever null.
 */
public final class RegisterFragmentBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, as ViewBinding requires. It is the same object that
   * was passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final Button cancel;

  @NonNull
  public final CheckBox cbAcceptPrivacy;

  @NonNull
  public final CheckBox cbAcceptTc;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText firstname;

  @NonNull
  public final LinearLayout headingLayout;

  @NonNull
  public final TextView headingSubtitle;

  @NonNull
  public final TextView headingTitle;

  @NonNull
  public final EditText lastname;

  @NonNull
  public final ConstraintLayout mainForm;

  @NonNull
  public final EditText password;

  @NonNull
  public final GtTextView policyWarning;

  @NonNull
  public final TextView privacyRules;

  @NonNull
  public final Button signUp;

  @NonNull
  public final GtTextView tcWarning;

  @NonNull
  public final TextView termsAndConditions;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilFirstname;

  @NonNull
  public final TextInputLayout tilLastname;

  @NonNull
  public final TextInputLayout tilPassword;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument. The constructor itself does no checks. Adding a view means changing the field, this
   * parameter list, the assignment, the lookup and the constructor call together, keeping the same
   * order.
   */
  private RegisterFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar actionProgress, @NonNull Button cancel,
      @NonNull CheckBox cbAcceptPrivacy, @NonNull CheckBox cbAcceptTc,
      @NonNull LinearLayout content, @NonNull EditText email, @NonNull EditText firstname,
      @NonNull LinearLayout headingLayout, @NonNull TextView headingSubtitle,
      @NonNull TextView headingTitle, @NonNull EditText lastname,
      @NonNull ConstraintLayout mainForm, @NonNull EditText password,
      @NonNull GtTextView policyWarning, @NonNull TextView privacyRules, @NonNull Button signUp,
      @NonNull GtTextView tcWarning, @NonNull TextView termsAndConditions,
      @NonNull TextInputLayout tilEmail, @NonNull TextInputLayout tilFirstname,
      @NonNull TextInputLayout tilLastname, @NonNull TextInputLayout tilPassword) {
    this.rootView = rootView;
    this.actionProgress = actionProgress;
    this.cancel = cancel;
    this.cbAcceptPrivacy = cbAcceptPrivacy;
    this.cbAcceptTc = cbAcceptTc;
    this.content = content;
    this.email = email;
    this.firstname = firstname;
    this.headingLayout = headingLayout;
    this.headingSubtitle = headingSubtitle;
    this.headingTitle = headingTitle;
    this.lastname = lastname;
    this.mainForm = mainForm;
    this.password = password;
    this.policyWarning = policyWarning;
    this.privacyRules = privacyRules;
    this.signUp = signUp;
    this.tcWarning = tcWarning;
    this.termsAndConditions = termsAndConditions;
    this.tilEmail = tilEmail;
    this.tilFirstname = tilFirstname;
    this.tilLastname = tilLastname;
    this.tilPassword = tilPassword;
  }

  /**
   * Returns the exact view that bind received. Add or return this view, rather than any field, to
   * show the whole layout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. This means the root's layout_width and layout_height from the XML are
   * not resolved against any container. Use the three-argument form when the destination parent is
   * known.
   */
  @NonNull
  public static RegisterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params. Attaching is done
    // by addView below instead, so that bind gets the layout's own root. With attachToRoot true,
    // inflate would return the parent, and the FrameLayout cast in bind would fail.
    View root = inflater.inflate(R.layout.register_fragment, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException, so a
    // parent is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the view
    // that was not found.
    int id;
    // Each step sets id before its lookup and breaks out on null. This means only the first
    // missing view in this order is reported. For example, if cb_accept_tc is absent, the four
    // views before it were found, the views after it are never searched, and the error names
    // cb_accept_tc.
    missingId: {
      id = R.id.action_progress;
      // findViewById searches rootView and all its descendants and returns the first match. If an
      // id is reused in nested layouts, the field binds to whichever view is reached first.
      ProgressBar actionProgress = rootView.findViewById(id);
      if (actionProgress == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cb_accept_privacy;
      CheckBox cbAcceptPrivacy = rootView.findViewById(id);
      if (cbAcceptPrivacy == null) {
        break missingId;
      }

      id = R.id.cb_accept_tc;
      CheckBox cbAcceptTc = rootView.findViewById(id);
      if (cbAcceptTc == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.firstname;
      EditText firstname = rootView.findViewById(id);
      if (firstname == null) {
        break missingId;
      }

      id = R.id.heading_layout;
      LinearLayout headingLayout = rootView.findViewById(id);
      if (headingLayout == null) {
        break missingId;
      }

      id = R.id.heading_subtitle;
      TextView headingSubtitle = rootView.findViewById(id);
      if (headingSubtitle == null) {
        break missingId;
      }

      id = R.id.heading_title;
      TextView headingTitle = rootView.findViewById(id);
      if (headingTitle == null) {
        break missingId;
      }

      id = R.id.lastname;
      EditText lastname = rootView.findViewById(id);
      if (lastname == null) {
        break missingId;
      }

      id = R.id.main_form;
      ConstraintLayout mainForm = rootView.findViewById(id);
      if (mainForm == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.policy_warning;
      GtTextView policyWarning = rootView.findViewById(id);
      if (policyWarning == null) {
        break missingId;
      }

      id = R.id.privacy_rules;
      TextView privacyRules = rootView.findViewById(id);
      if (privacyRules == null) {
        break missingId;
      }

      id = R.id.sign_up;
      Button signUp = rootView.findViewById(id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.tc_warning;
      GtTextView tcWarning = rootView.findViewById(id);
      if (tcWarning == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions;
      TextView termsAndConditions = rootView.findViewById(id);
      if (termsAndConditions == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = rootView.findViewById(id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.til_firstname;
      TextInputLayout tilFirstname = rootView.findViewById(id);
      if (tilFirstname == null) {
        break missingId;
      }

      id = R.id.til_lastname;
      TextInputLayout tilLastname = rootView.findViewById(id);
      if (tilLastname == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = rootView.findViewById(id);
      if (tilPassword == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded. The cast throws ClassCastException if rootView
      // is not a FrameLayout, for example when bind is called on the root of another layout.
      return new RegisterFragmentBinding((FrameLayout) rootView, actionProgress, cancel,
          cbAcceptPrivacy, cbAcceptTc, content, email, firstname, headingLayout, headingSubtitle,
          headingTitle, lastname, mainForm, password, policyWarning, privacyRules, signUp,
          tcWarning, termsAndConditions, tilEmail, tilFirstname, tilLastname, tilPassword);
    }
    // getResourceName gives the full package:type/entry form, so the message ends in something
    // like :id/cancel rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
