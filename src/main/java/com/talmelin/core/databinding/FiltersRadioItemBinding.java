/*
 * Wraps the filter radio item layout, whose root is a lone RadioButton, so the binding exposes
 * only getRoot and checks no child IDs.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class FiltersRadioItemBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  private FiltersRadioItemBinding(@NonNull RadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersRadioItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersRadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the RadioButton itself, which bind then casts; a parent is used here
    // only for layout params.
    View root = inflater.inflate(R.layout.filters_radio_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersRadioItemBinding bind(@NonNull View rootView) {
    // This is the only check bind makes. A null view throws NullPointerException with the message
    // rootView, and a root that is not a RadioButton throws ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FiltersRadioItemBinding((RadioButton) rootView);
  }
}
