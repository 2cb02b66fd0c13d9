/*
 * Binds the check-group filter layout to a typed reference for its single title view under a
 * LinearLayout root. inflate feeds bind, which throws if the title is absent.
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

public final class FiltersGroupChecksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  private FiltersGroupChecksBinding(@NonNull LinearLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersGroupChecksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersGroupChecksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back unattached and is handed as is to bind.
    View root = inflater.inflate(R.layout.filters_group_checks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersGroupChecksBinding bind(@NonNull View rootView) {
    // With only one child to check there is no labeled block; the lookup and its error are handled
    // inline.
    int id = R.id.title;
    TextView title = rootView.findViewById(id);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Reached only once title is non-null; the cast requires the root to be a LinearLayout.
    return new FiltersGroupChecksBinding((LinearLayout) rootView, title);
  }
}
