/*
 * Binds the assignment detail screen layout: a FrameLayout root holding two RelativeLayouts, a
 * LinearLayout and a ViewPager. inflate builds the tree, optionally attaches it, then lets bind
 * resolve the four children by ID. bind returns the holder, or throws a NullPointerException
 * naming the first ID that cannot be found. The object keeps references only and exposes the root
 * through getRoot.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.talmelin.core.R;

public final class AssignmentDetailActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout assignmentDetailContainer;

  @NonNull
  public final LinearLayout assignmentDetailFragment;

  /**
   * Paging view from the androidx viewpager library; nothing in this holder sets an adapter on it.
   */
  @NonNull
  public final ViewPager assignmentDetailPager;

  @NonNull
  public final RelativeLayout assignmentDetailWrapper;

  private AssignmentDetailActivityBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout assignmentDetailContainer,
      @NonNull LinearLayout assignmentDetailFragment, @NonNull ViewPager assignmentDetailPager,
      @NonNull RelativeLayout assignmentDetailWrapper) {
    this.rootView = rootView;
    this.assignmentDetailContainer = assignmentDetailContainer;
    this.assignmentDetailFragment = assignmentDetailFragment;
    this.assignmentDetailPager = assignmentDetailPager;
    this.assignmentDetailWrapper = assignmentDetailWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated without attaching, so the parent only provides layout params.
    // attachToParent true requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.assignment_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentDetailActivityBinding bind(@NonNull View rootView) {
    int id;
    // Resource IDs mix camelCase and snake_case names, and each is looked up exactly as written.
    // Order decides which missing view is reported; for example, if the container is absent, id
    // stays R.id.assignmentDetailContainer.
    missingId: {
      id = R.id.assignmentDetailContainer;
      RelativeLayout assignmentDetailContainer = rootView.findViewById(id);
      if (assignmentDetailContainer == null) {
        break missingId;
      }

      id = R.id.assignment_detail_fragment;
      LinearLayout assignmentDetailFragment = rootView.findViewById(id);
      if (assignmentDetailFragment == null) {
        break missingId;
      }

      id = R.id.assignment_detail_pager;
      ViewPager assignmentDetailPager = rootView.findViewById(id);
      if (assignmentDetailPager == null) {
        break missingId;
      }

      id = R.id.assignmentDetailWrapper;
      RelativeLayout assignmentDetailWrapper = rootView.findViewById(id);
      if (assignmentDetailWrapper == null) {
        break missingId;
      }

      return new AssignmentDetailActivityBinding((FrameLayout) rootView,
          assignmentDetailContainer, assignmentDetailFragment, assignmentDetailPager,
          assignmentDetailWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
