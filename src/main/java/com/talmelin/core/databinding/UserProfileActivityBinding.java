/*
 * Wraps the user_profile_activity layout in one object of final references: a FrameLayout root and
 * six child views. Both inflate methods inflate that layout and pass the result to bind. bind
 * looks up each child by id in a fixed order and builds the instance only when all six are found.
 * Otherwise it throws, naming the first missing id. Apart from these references the object holds
 * no state, and a constructed instance has every field set.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class UserProfileActivityBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind casts the given root to FrameLayout, so a root of
   * any other class fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar indeterminateBar;

  @NonNull
  public final View topbarShadowView;

  @NonNull
  public final RelativeLayout userProfileContainer;

  @NonNull
  public final Toolbar userProfileToolbar;

  @NonNull
  public final LinearLayout userProfileToolbarLayout;

  @NonNull
  public final RelativeLayout userProfileWrapper;

  private UserProfileActivityBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar indeterminateBar, @NonNull View topbarShadowView,
      @NonNull RelativeLayout userProfileContainer, @NonNull Toolbar userProfileToolbar,
      @NonNull LinearLayout userProfileToolbarLayout, @NonNull RelativeLayout userProfileWrapper) {
    this.rootView = rootView;
    this.indeterminateBar = indeterminateBar;
    this.topbarShadowView = topbarShadowView;
    this.userProfileContainer = userProfileContainer;
    this.userProfileToolbar = userProfileToolbar;
    this.userProfileToolbarLayout = userProfileToolbarLayout;
    this.userProfileWrapper = userProfileWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root gets no parent layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attachToRoot stays false. Attaching happens just below, so attachToParent set to true needs
    // a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.user_profile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.indeterminateBar;
      ProgressBar indeterminateBar = (ProgressBar) rootView.findViewById(id);
      if (indeterminateBar == null) {
        break missingId;
      }

      id = R.id.topbar_shadow_view;
      View topbarShadowView = rootView.findViewById(id);
      if (topbarShadowView == null) {
        break missingId;
      }

      id = R.id.userProfileContainer;
      RelativeLayout userProfileContainer = (RelativeLayout) rootView.findViewById(id);
      if (userProfileContainer == null) {
        break missingId;
      }

      id = R.id.user_profile_toolbar;
      Toolbar userProfileToolbar = (Toolbar) rootView.findViewById(id);
      if (userProfileToolbar == null) {
        break missingId;
      }

      id = R.id.user_profile_toolbar_layout;
      LinearLayout userProfileToolbarLayout = (LinearLayout) rootView.findViewById(id);
      if (userProfileToolbarLayout == null) {
        break missingId;
      }

      id = R.id.userProfileWrapper;
      RelativeLayout userProfileWrapper = (RelativeLayout) rootView.findViewById(id);
      if (userProfileWrapper == null) {
        break missingId;
      }

      return new UserProfileActivityBinding((FrameLayout) rootView, indeterminateBar,
          topbarShadowView, userProfileContainer, userProfileToolbar, userProfileToolbarLayout,
          userProfileWrapper);
    }
    // Example: if indeterminateBar and topbar_shadow_view exist but userProfileContainer is
    // absent, id still holds R.id.userProfileContainer here. getResourceName turns it into its
    // package-qualified name, and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
