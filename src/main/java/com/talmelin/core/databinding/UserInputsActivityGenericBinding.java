/*
 * Inflates the user_inputs_activity_generic layout, or binds a view tree already inflated from it,
 * and exposes its FrameLayout root with eight children. These include a LinearLayout, a ViewPager,
 * a TabLayout, a Toolbar, two plain Views and two RelativeLayouts. Either inflate overload passes
 * the inflated root to bind. bind resolves each id in turn and constructs the binding only if all
 * eight are present. Otherwise it throws a NullPointerException naming the first absent id.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talmelin.core.R;

public final class UserInputsActivityGenericBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout appbar;

  /**
   * A ViewPager from androidx.viewpager. A view under this id of another type makes bind throw
   * ClassCastException at the assignment.
   */
  @NonNull
  public final ViewPager container;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Held as plain View, like topbarShadowView, so any widget type under these ids is accepted.
   */
  @NonNull
  public final View topbarSeparatorView;

  @NonNull
  public final View topbarShadowView;

  @NonNull
  public final RelativeLayout userInputsContainer;

  @NonNull
  public final RelativeLayout userInputsWrapper;

  /**
   * Private, reached only from bind once every reference has been found.
   */
  private UserInputsActivityGenericBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout appbar, @NonNull ViewPager container, @NonNull TabLayout tabs,
      @NonNull Toolbar toolbar, @NonNull View topbarSeparatorView, @NonNull View topbarShadowView,
      @NonNull RelativeLayout userInputsContainer, @NonNull RelativeLayout userInputsWrapper) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.container = container;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.topbarSeparatorView = topbarSeparatorView;
    this.topbarShadowView = topbarShadowView;
    this.userInputsContainer = userInputsContainer;
    this.userInputsWrapper = userInputsWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInputsActivityGenericBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInputsActivityGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the parent is used only to size the root's
    // layout params. attachToParent true then calls addView on the parent, so the parent must not
    // be null in that case.
    View root = inflater.inflate(R.layout.user_inputs_activity_generic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInputsActivityGenericBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as an early exit: any null lookup breaks out with id set to that
    // lookup's id. For example, if tabs is absent, appbar and container succeed, id becomes the
    // tabs id, and toolbar and the rest are never searched.
    missingId: {
      id = R.id.appbar;
      LinearLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.container;
      ViewPager container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topbar_separator_view;
      View topbarSeparatorView = rootView.findViewById(id);
      if (topbarSeparatorView == null) {
        break missingId;
      }

      id = R.id.topbar_shadow_view;
      View topbarShadowView = rootView.findViewById(id);
      if (topbarShadowView == null) {
        break missingId;
      }

      id = R.id.userInputsContainer;
      RelativeLayout userInputsContainer = rootView.findViewById(id);
      if (userInputsContainer == null) {
        break missingId;
      }

      id = R.id.userInputsWrapper;
      RelativeLayout userInputsWrapper = rootView.findViewById(id);
      if (userInputsWrapper == null) {
        break missingId;
      }

      // The cast requires the root inflated from this layout to be a FrameLayout, or
      // ClassCastException is thrown.
      return new UserInputsActivityGenericBinding((FrameLayout) rootView, appbar, container, tabs,
          toolbar, topbarSeparatorView, topbarShadowView, userInputsContainer, userInputsWrapper);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
