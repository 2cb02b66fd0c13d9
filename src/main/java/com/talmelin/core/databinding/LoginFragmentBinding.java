/*
 * Binds the login_fragment layout, a FrameLayout root with fourteen required views: a sign-in
 * Button, email and password EditTexts, two TextInputLayouts, four TextViews, two LinearLayouts, a
 * logo ImageView, a ConstraintLayout and a ScrollView. bind looks them up one by one in a fixed
 * order and returns a binding only when every one is found; otherwise it throws a
 * NullPointerException naming the first missing ID. inflate inflates the layout without attaching
 * it, optionally adds it to parent, then binds. The final fields are set once in the private
 * constructor.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;

public final class LoginFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btSignIn;

  /**
   * Looked up separately from tilEmail; bind does not check how the two views are nested.
   */
  @NonNull
  public final EditText email;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final LinearLayout headingLayout;

  @NonNull
  public final TextView headingSubtitle;

  @NonNull
  public final TextView headingTitle;

  @NonNull
  public final LinearLayout loginFormLayout;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ConstraintLayout mainForm;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextView register;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPassword;

  /**
   * Private, so every instance comes from bind with all fourteen views already found non-null.
   */
  private LoginFragmentBinding(@NonNull FrameLayout rootView, @NonNull Button btSignIn,
      @NonNull EditText email, @NonNull TextView forgotPassword,
      @NonNull LinearLayout headingLayout, @NonNull TextView headingSubtitle,
      @NonNull TextView headingTitle, @NonNull LinearLayout loginFormLayout,
      @NonNull ImageView logoImage, @NonNull ConstraintLayout mainForm,
      @NonNull EditText password, @NonNull TextView register, @NonNull ScrollView scrollView,
      @NonNull TextInputLayout tilEmail, @NonNull TextInputLayout tilPassword) {
    this.rootView = rootView;
    this.btSignIn = btSignIn;
    this.email = email;
    this.forgotPassword = forgotPassword;
    this.headingLayout = headingLayout;
    this.headingSubtitle = headingSubtitle;
    this.headingTitle = headingTitle;
    this.loginFormLayout = loginFormLayout;
    this.logoImage = logoImage;
    this.mainForm = mainForm;
    this.password = password;
    this.register = register;
    this.scrollView = scrollView;
    this.tilEmail = tilEmail;
    this.tilPassword = tilPassword;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the new root rather than parent, which the FrameLayout
    // cast in bind needs. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.login_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this block with id holding that view's ID.
    missingId: {
      id = R.id.btSignIn;
      Button btSignIn = rootView.findViewById(id);
      if (btSignIn == null) {
        break missingId;
      }

      id = R.id.email;
      // For example, if btSignIn and email exist but forgot_password does not, the next check
      // breaks with id set to R.id.forgot_password, and the message names forgot_password.
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = rootView.findViewById(id);
      if (forgotPassword == null) {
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

      id = R.id.login_form_layout;
      LinearLayout loginFormLayout = rootView.findViewById(id);
      if (loginFormLayout == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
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

      id = R.id.register;
      TextView register = rootView.findViewById(id);
      if (register == null) {
        break missingId;
      }

      // Lookup order here follows this list, not the layout nesting. If scrollView and tilEmail
      // are both missing, only scrollView is reported.
      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = rootView.findViewById(id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = rootView.findViewById(id);
      if (tilPassword == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all fourteen lookups succeed.
      return new LoginFragmentBinding((FrameLayout) rootView, btSignIn, email, forgotPassword,
          headingLayout, headingSubtitle, headingTitle, loginFormLayout, logoImage, mainForm,
          password, register, scrollView, tilEmail, tilPassword);
    }
    // getResourceName gives the ID's package:type/entry name, so the exception text identifies the
    // missing view directly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
