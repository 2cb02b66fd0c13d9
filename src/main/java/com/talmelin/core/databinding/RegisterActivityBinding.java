/*
 * Binds the register_activity layout: a FrameLayout root, an optional background image and a
 * required registerContainer ConstraintLayout. A missing image leaves the field null. A missing
 * container makes bind throw.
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

public final class RegisterActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Null when the layout has no background_image view; check before use.
   */
  @Nullable
  public final ImageView backgroundImage;

  @NonNull
  public final ConstraintLayout registerContainer;

  private RegisterActivityBinding(@NonNull FrameLayout rootView,
      @Nullable ImageView backgroundImage, @NonNull ConstraintLayout registerContainer) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.registerContainer = registerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.register_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterActivityBinding bind(@NonNull View rootView) {
    // The background image is optional; the container is required.
    ImageView backgroundImage = rootView.findViewById(R.id.background_image);

    // Only registerContainer can fail here; the image was looked up before the block and never
    // triggers the throw.
    int id;
    missingId: {
      id = R.id.registerContainer;
      ConstraintLayout registerContainer = rootView.findViewById(id);
      if (registerContainer == null) {
        break missingId;
      }

      // A non-FrameLayout root throws ClassCastException instead of returning.
      return new RegisterActivityBinding((FrameLayout) rootView, backgroundImage,
          registerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
