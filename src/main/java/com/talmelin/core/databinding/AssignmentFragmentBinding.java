/*
 * Binds the assignment_fragment layout, whose root is a LinearLayout, to direct references for its
 * pager and tab views. Both inflate overloads end in bind, and bind can also take a root that was
 * inflated elsewhere. bind resolves each child once by ID and only then calls the private
 * constructor, so every field of a returned instance is non-null.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talmelin.core.R;

public final class AssignmentFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout toolbarTabs;

  private AssignmentFragmentBinding(@NonNull LinearLayout rootView, @NonNull ViewPager pager,
      @NonNull TabLayout toolbarTabs) {
    this.rootView = rootView;
    this.pager = pager;
    this.toolbarTabs = toolbarTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout attributes produce no layout params, and the view
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root rather than parent, which is
    // what bind needs; attaching is done by hand below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.assignment_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.pager;
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.toolbarTabs;
      TabLayout toolbarTabs = rootView.findViewById(id);
      if (toolbarTabs == null) {
        break missingId;
      }

      return new AssignmentFragmentBinding((LinearLayout) rootView, pager, toolbarTabs);
    }
    // Reached only through a break, with id still holding the ID that was not found, for example
    // R.id.toolbarTabs when the pager exists but the tabs do not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
