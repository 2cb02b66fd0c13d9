/*
 * Inflates the user_inputs_fragment_generic layout, or binds one that is already inflated, and
 * exposes its FrameLayout root with a ListView field named gridView and a TextView named
 * placeHolder. inflate passes the root to bind, which looks up both ids and builds the binding
 * only if both exist. Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class UserInputsFragmentGenericBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView gridView;

  @NonNull
  public final TextView placeHolder;

  private UserInputsFragmentGenericBinding(@NonNull FrameLayout rootView,
      @NonNull ListView gridView, @NonNull TextView placeHolder) {
    this.rootView = rootView;
    this.gridView = gridView;
    this.placeHolder = placeHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInputsFragmentGenericBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInputsFragmentGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching; the parent only shapes the root's layout params.
    // With attachToParent true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.user_inputs_fragment_generic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInputsFragmentGenericBinding bind(@NonNull View rootView) {
    int id;
    // grid_view is checked before place_holder. If both are absent, only the grid_view id is
    // reported.
    missingId: {
      id = R.id.grid_view;
      ListView gridView = rootView.findViewById(id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.place_holder;
      TextView placeHolder = rootView.findViewById(id);
      if (placeHolder == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root, or ClassCastException is thrown.
      return new UserInputsFragmentGenericBinding((FrameLayout) rootView, gridView, placeHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
