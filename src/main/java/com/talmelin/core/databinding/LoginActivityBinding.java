/*
 * Binds the login_activity layout: a FrameLayout root, a required ConstraintLayout and version
 * TextView, and an optional background ImageView. inflate builds the tree and delegates to bind.
 * bind returns a binding or throws, naming the first required ID it could not find.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * May be null, because bind accepts a layout without background_image; callers must check it
   * before use.
   */
  @Nullable
  public final ImageView backgroundImage;

  @NonNull
  public final ConstraintLayout loginContainer;

  @NonNull
  public final TextView version;

  private LoginActivityBinding(@NonNull FrameLayout rootView, @Nullable ImageView backgroundImage,
      @NonNull ConstraintLayout loginContainer, @NonNull TextView version) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.loginContainer = loginContainer;
    this.version = version;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the new FrameLayout root instead of parent; parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // The background image is optional; the other views are required and the first
    // missing one is reported by its ID.
    int id;
    missingId: {
      // This lookup neither sets id nor is null-checked, so a missing background never causes a
      // throw. The error message can only name loginContainer or version.
      ImageView backgroundImage = rootView.findViewById(R.id.background_image);

      id = R.id.loginContainer;
      ConstraintLayout loginContainer = rootView.findViewById(id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = rootView.findViewById(id);
      if (version == null) {
        break missingId;
      }

      return new LoginActivityBinding((FrameLayout) rootView, backgroundImage, loginContainer,
          version);
    }
    // If loginContainer is present but version is not, id was last set to R.id.version, so that
    // name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
