/*
 * Binds the desk activity layout, rooted in a CoordinatorLayout, to typed references for eight
 * required views: a bottom navigation view, two frame layouts, two linear layouts, an image, a
 * text view and a toolbar. Either inflate overload ends in bind, which looks the views up in a
 * fixed order and stops at the first absent one. Construction only happens once all eight are
 * found.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmelin.core.R;

public final class DeskActivityBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, so getRoot hands callers that type without a cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final LinearLayout customBar;

  @NonNull
  public final FrameLayout inAppLoader;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout topbarLayout;

  private DeskActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout content,
      @NonNull LinearLayout customBar, @NonNull FrameLayout inAppLoader, @NonNull ImageView logo,
      @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull LinearLayout topbarLayout) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.content = content;
    this.customBar = customBar;
    this.inAppLoader = inAppLoader;
    this.logo = logo;
    this.title = title;
    this.toolbar = toolbar;
    this.topbarLayout = topbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeskActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeskActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; the returned view is the layout root,
    // which bind needs.
    View root = inflater.inflate(R.layout.desk_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeskActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      // The lookup result is cast to the declared type on assignment. An ID that exists but
      // belongs to a different view type throws ClassCastException here instead of reaching the
      // null check.
      BottomNavigationView bottomNavigation = rootView.findViewById(id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.customBar;
      LinearLayout customBar = rootView.findViewById(id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.inAppLoader;
      FrameLayout inAppLoader = rootView.findViewById(id);
      if (inAppLoader == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      // findViewById returns the first match it finds in the tree, so if more than one view
      // carried the title ID, the first one found would be bound.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topbar_layout;
      LinearLayout topbarLayout = rootView.findViewById(id);
      if (topbarLayout == null) {
        break missingId;
      }

      return new DeskActivityBinding((CoordinatorLayout) rootView, bottomNavigation, content,
          customBar, inAppLoader, logo, title, toolbar, topbarLayout);
    }
    // id is the last ID assigned before the break; with bottom_navigation present but content
    // absent, it is R.id.content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
