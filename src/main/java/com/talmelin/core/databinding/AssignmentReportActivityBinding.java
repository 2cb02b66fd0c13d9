/*
 * Binds the assignment_report_activity layout, a FrameLayout root containing two RelativeLayouts
 * and a WebView. The inflate overloads create the view tree and pass its root to bind, which
 * locates assignment_report_activity, assignmentReportWrapper and content in that order. The
 * binding is built only after all three are found, so its public fields are non-null for its whole
 * lifetime.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class AssignmentReportActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Maps to R.id.assignment_report_activity; the field name is the camelCase form of that ID.
   */
  @NonNull
  public final RelativeLayout assignmentReportActivity;

  @NonNull
  public final RelativeLayout assignmentReportWrapper;

  /**
   * Typed as WebView, whereas the content ID in AssignmentListItemBinding is an
   * AssignmentItemView; each binding casts to its own layout's type, so one ID name can appear in
   * both layouts.
   */
  @NonNull
  public final WebView content;

  private AssignmentReportActivityBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout assignmentReportActivity,
      @NonNull RelativeLayout assignmentReportWrapper, @NonNull WebView content) {
    this.rootView = rootView;
    this.assignmentReportActivity = assignmentReportActivity;
    this.assignmentReportWrapper = assignmentReportWrapper;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentReportActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentReportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root that bind
    // expects, not parent.
    View root = inflater.inflate(R.layout.assignment_report_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentReportActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.assignment_report_activity;
      RelativeLayout assignmentReportActivity = rootView.findViewById(id);
      if (assignmentReportActivity == null) {
        break missingId;
      }

      id = R.id.assignmentReportWrapper;
      RelativeLayout assignmentReportWrapper = rootView.findViewById(id);
      if (assignmentReportWrapper == null) {
        break missingId;
      }

      id = R.id.content;
      WebView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      return new AssignmentReportActivityBinding((FrameLayout) rootView, assignmentReportActivity,
          assignmentReportWrapper, content);
    }
    // id holds whichever of the three IDs was tried last, so when the wrapper is missing the
    // message names assignmentReportWrapper, not content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
