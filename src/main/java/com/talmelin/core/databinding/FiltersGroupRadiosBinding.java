/*
 * Wraps the radio-group filter layout, whose root is itself a RadioGroup with no required
 * children, so the binding holds only that root.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class FiltersGroupRadiosBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  /**
   * Private; bind is the only path to an instance.
   */
  private FiltersGroupRadiosBinding(@NonNull RadioGroup rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersGroupRadiosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersGroupRadiosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filters_group_radios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersGroupRadiosBinding bind(@NonNull View rootView) {
    // With no child IDs to check, the only failure bind reports itself is a null view, thrown as a
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RadioGroup throws ClassCastException.
    return new FiltersGroupRadiosBinding((RadioGroup) rootView);
  }
}
