/*
 * Wraps the user_profile_fragment layout: a FrameLayout root and 24 child views covering the form
 * fields, buttons, titles, warning area, progress indicator and scroll container. Callers get the
 * object from either inflate method, which inflates the layout and delegates to bind, or from bind
 * directly on a view they already have. bind finds each child by id in one fixed sequence and
 * builds the instance only when every lookup succeeds. The first id not found stops the sequence
 * and is reported in a NullPointerException, so later ids are never checked. The instance keeps
 * only these references and never changes them.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;

public final class UserProfileFragmentBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; the view handed to bind must be a FrameLayout, since bind
   * casts it to that type when constructing.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextInputLayout firstname;

  @NonNull
  public final CircularProgressIndicator indeterminateBar;

  @NonNull
  public final TextInputLayout lastname;

  @NonNull
  public final ImageView profileAvatarButton;

  @NonNull
  public final ImageView profileAvatarImageView;

  @NonNull
  public final Button profileEmailEdit;

  @NonNull
  public final LinearLayout profileEmailLayout;

  @NonNull
  public final TextView profileEmailTitle;

  @NonNull
  public final TextView profileEmailValue;

  @NonNull
  public final LinearLayout profileMainForm;

  @NonNull
  public final LinearLayout profilePasswordLayout;

  @NonNull
  public final Button profilePasswordReset;

  @NonNull
  public final TextView profilePasswordTitle;

  @NonNull
  public final ScrollView profileScrollview;

  @NonNull
  public final LinearLayout profileUserInfoForm;

  @NonNull
  public final TextView profileUserInfoTitle;

  @NonNull
  public final ConstraintLayout profileUserWarning;

  @NonNull
  public final Button save;

  @NonNull
  public final FrameLayout sepEmail;

  @NonNull
  public final TextInputLayout username;

  @NonNull
  public final ImageView warningIcon;

  @NonNull
  public final TextView warningMessage;

  @NonNull
  public final FrameLayout workingView;

  /**
   * Private, so instances come only from bind, which passes each argument after a non-null check.
   * Several parameters share a type (four Button, four LinearLayout, five TextView, three
   * TextInputLayout, three ImageView), so two swapped arguments would still compile; the order
   * must match the call in bind exactly.
   */
  private UserProfileFragmentBinding(@NonNull FrameLayout rootView, @NonNull Button cancel,
      @NonNull TextInputLayout firstname, @NonNull CircularProgressIndicator indeterminateBar,
      @NonNull TextInputLayout lastname, @NonNull ImageView profileAvatarButton,
      @NonNull ImageView profileAvatarImageView, @NonNull Button profileEmailEdit,
      @NonNull LinearLayout profileEmailLayout, @NonNull TextView profileEmailTitle,
      @NonNull TextView profileEmailValue, @NonNull LinearLayout profileMainForm,
      @NonNull LinearLayout profilePasswordLayout, @NonNull Button profilePasswordReset,
      @NonNull TextView profilePasswordTitle, @NonNull ScrollView profileScrollview,
      @NonNull LinearLayout profileUserInfoForm, @NonNull TextView profileUserInfoTitle,
      @NonNull ConstraintLayout profileUserWarning, @NonNull Button save,
      @NonNull FrameLayout sepEmail, @NonNull TextInputLayout username,
      @NonNull ImageView warningIcon, @NonNull TextView warningMessage,
      @NonNull FrameLayout workingView) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.firstname = firstname;
    this.indeterminateBar = indeterminateBar;
    this.lastname = lastname;
    this.profileAvatarButton = profileAvatarButton;
    this.profileAvatarImageView = profileAvatarImageView;
    this.profileEmailEdit = profileEmailEdit;
    this.profileEmailLayout = profileEmailLayout;
    this.profileEmailTitle = profileEmailTitle;
    this.profileEmailValue = profileEmailValue;
    this.profileMainForm = profileMainForm;
    this.profilePasswordLayout = profilePasswordLayout;
    this.profilePasswordReset = profilePasswordReset;
    this.profilePasswordTitle = profilePasswordTitle;
    this.profileScrollview = profileScrollview;
    this.profileUserInfoForm = profileUserInfoForm;
    this.profileUserInfoTitle = profileUserInfoTitle;
    this.profileUserWarning = profileUserWarning;
    this.save = save;
    this.sepEmail = sepEmail;
    this.username = username;
    this.warningIcon = warningIcon;
    this.warningMessage = warningMessage;
    this.workingView = workingView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout passed to bind, typed more narrowly than the plain View the
    // ViewBinding interface declares.
    return rootView;
  }

  @NonNull
  public static UserProfileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attachToRoot is false here and attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.user_profile_fragment, parent, false);
    // addView runs only in this branch, so a null parent is allowed just when attachToParent is
    // false; with true and null it throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // Each break jumps past the constructor call to the error code after the block; the block has
    // no other exit than the return at its end.
    missingId: {
      id = R.id.cancel;
      // findViewById searches rootView and its descendants. The cast runs before the null check,
      // so a view with this id but another class throws ClassCastException instead of the
      // missing-view error.
      Button cancel = (Button) rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.firstname;
      TextInputLayout firstname = (TextInputLayout) rootView.findViewById(id);
      if (firstname == null) {
        break missingId;
      }

      id = R.id.indeterminateBar;
      // The same id name is bound as a plain ProgressBar in UserProfileActivityBinding; here the
      // view must be a CircularProgressIndicator or this cast fails.
      CircularProgressIndicator indeterminateBar = (CircularProgressIndicator) rootView.findViewById(id);
      if (indeterminateBar == null) {
        break missingId;
      }

      id = R.id.lastname;
      TextInputLayout lastname = (TextInputLayout) rootView.findViewById(id);
      if (lastname == null) {
        break missingId;
      }

      id = R.id.profile_avatar_button;
      ImageView profileAvatarButton = (ImageView) rootView.findViewById(id);
      if (profileAvatarButton == null) {
        break missingId;
      }

      id = R.id.profile_avatar_image_view;
      ImageView profileAvatarImageView = (ImageView) rootView.findViewById(id);
      if (profileAvatarImageView == null) {
        break missingId;
      }

      id = R.id.profile_email_edit;
      Button profileEmailEdit = (Button) rootView.findViewById(id);
      if (profileEmailEdit == null) {
        break missingId;
      }

      id = R.id.profile_email_layout;
      LinearLayout profileEmailLayout = (LinearLayout) rootView.findViewById(id);
      if (profileEmailLayout == null) {
        break missingId;
      }

      id = R.id.profile_email_title;
      TextView profileEmailTitle = (TextView) rootView.findViewById(id);
      if (profileEmailTitle == null) {
        break missingId;
      }

      id = R.id.profile_email_value;
      TextView profileEmailValue = (TextView) rootView.findViewById(id);
      if (profileEmailValue == null) {
        break missingId;
      }

      id = R.id.profile_main_form;
      LinearLayout profileMainForm = (LinearLayout) rootView.findViewById(id);
      if (profileMainForm == null) {
        break missingId;
      }

      id = R.id.profile_password_layout;
      LinearLayout profilePasswordLayout = (LinearLayout) rootView.findViewById(id);
      if (profilePasswordLayout == null) {
        break missingId;
      }

      id = R.id.profile_password_reset;
      Button profilePasswordReset = (Button) rootView.findViewById(id);
      if (profilePasswordReset == null) {
        break missingId;
      }

      id = R.id.profile_password_title;
      TextView profilePasswordTitle = (TextView) rootView.findViewById(id);
      if (profilePasswordTitle == null) {
        break missingId;
      }

      id = R.id.profile_scrollview;
      ScrollView profileScrollview = (ScrollView) rootView.findViewById(id);
      if (profileScrollview == null) {
        break missingId;
      }

      id = R.id.profile_user_info_form;
      LinearLayout profileUserInfoForm = (LinearLayout) rootView.findViewById(id);
      if (profileUserInfoForm == null) {
        break missingId;
      }

      id = R.id.profile_user_info_title;
      TextView profileUserInfoTitle = (TextView) rootView.findViewById(id);
      if (profileUserInfoTitle == null) {
        break missingId;
      }

      id = R.id.profile_user_warning;
      // The warning block is matched as a ConstraintLayout, while warningIcon and warningMessage
      // are looked up separately further down rather than through this view.
      ConstraintLayout profileUserWarning = (ConstraintLayout) rootView.findViewById(id);
      if (profileUserWarning == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = (Button) rootView.findViewById(id);
      if (save == null) {
        break missingId;
      }

      id = R.id.sep_email;
      // sepEmail is matched as a FrameLayout, a different class from the LinearLayout looked up
      // for profile_email_layout.
      FrameLayout sepEmail = (FrameLayout) rootView.findViewById(id);
      if (sepEmail == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputLayout username = (TextInputLayout) rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      id = R.id.warning_icon;
      ImageView warningIcon = (ImageView) rootView.findViewById(id);
      if (warningIcon == null) {
        break missingId;
      }

      id = R.id.warning_message;
      TextView warningMessage = (TextView) rootView.findViewById(id);
      if (warningMessage == null) {
        break missingId;
      }

      id = R.id.workingView;
      FrameLayout workingView = (FrameLayout) rootView.findViewById(id);
      if (workingView == null) {
        break missingId;
      }

      // Reached only when all 24 lookups found a view. rootView is cast to FrameLayout only now,
      // so a root of another class fails after every child lookup has already run.
      return new UserProfileFragmentBinding((FrameLayout) rootView, cancel, firstname,
          indeterminateBar, lastname, profileAvatarButton, profileAvatarImageView, profileEmailEdit,
          profileEmailLayout, profileEmailTitle, profileEmailValue, profileMainForm,
          profilePasswordLayout, profilePasswordReset, profilePasswordTitle, profileScrollview,
          profileUserInfoForm, profileUserInfoTitle, profileUserWarning, save, sepEmail, username,
          warningIcon, warningMessage, workingView);
    }
    // Example: if every view up to profile_password_layout exists but profile_password_reset is
    // absent, the break leaves id at R.id.profile_password_reset. Views after it are never looked
    // up, so if several are missing only this first one is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view surfaces as a NullPointerException with its resource name rather than as a
    // later null dereference; a caller that wants to recover must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
