/*
 * Binds the password_recovery_activity layout, whose FrameLayout root holds a required
 * ConstraintLayout container and may hold a background image. bind tolerates a missing image by
 * storing null. A missing container makes bind throw.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class PasswordRecoveryActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * May be null; callers must check before use, since bind stores whatever the lookup returned.
   */
  @Nullable
  public final ImageView backgroundImage;

  @NonNull
  public final ConstraintLayout passwordRecoveryContainer;

  private PasswordRecoveryActivityBinding(@NonNull FrameLayout rootView,
      @Nullable ImageView backgroundImage,
      @NonNull ConstraintLayout passwordRecoveryContainer) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.passwordRecoveryContainer = passwordRecoveryContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordRecoveryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordRecoveryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.password_recovery_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordRecoveryActivityBinding bind(@NonNull View rootView) {
    // The background image is optional; the container is required.
    ImageView backgroundImage = rootView.findViewById(R.id.background_image);

    // Only the container is checked inside this block, so the image's absence can never reach the
    // throw below.
    int id;
    missingId: {
      id = R.id.passwordRecoveryContainer;
      ConstraintLayout passwordRecoveryContainer = rootView.findViewById(id);
      if (passwordRecoveryContainer == null) {
        break missingId;
      }

      // A non-FrameLayout root throws ClassCastException here.
      return new PasswordRecoveryActivityBinding((FrameLayout) rootView, backgroundImage,
          passwordRecoveryContainer);
    }
    // The message names passwordRecoveryContainer, the only ID that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
