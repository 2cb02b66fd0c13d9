/*
 * Binds the assignment_quit_evaluation layout, a LinearLayout root with three TextViews named
 * action, cancel and text. Both inflate overloads inflate the layout and delegate to bind, so a
 * missing or renamed view fails the same way whichever entry point is used. bind looks up action,
 * cancel and text in that order and stops at the first one absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class AssignmentQuitEvaluationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView action;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView text;

  private AssignmentQuitEvaluationBinding(@NonNull LinearLayout rootView, @NonNull TextView action,
      @NonNull TextView cancel, @NonNull TextView text) {
    this.rootView = rootView;
    this.action = action;
    this.cancel = cancel;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignmentQuitEvaluationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentQuitEvaluationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assignment_quit_evaluation, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentQuitEvaluationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.action;
      TextView action = rootView.findViewById(id);
      if (action == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // Every lookup has succeeded at this point; the root itself is cast rather than found by ID,
      // so a root of another type throws ClassCastException.
      return new AssignmentQuitEvaluationBinding((LinearLayout) rootView, action, cancel, text);
    }
    // If cancel and text are both absent, only cancel is named, because the lookup breaks at the
    // first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
