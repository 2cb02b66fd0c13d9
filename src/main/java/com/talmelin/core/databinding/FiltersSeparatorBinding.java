/*
 * Wraps the filters_separator layout, whose root is also its only bound view, so getRoot and
 * filterSeparator return the same LinearLayout. A caller either inflates, which builds the view
 * tree and hands it to bind, or calls bind on a view it already has.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class FiltersSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout filterSeparator;

  private FiltersSeparatorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout filterSeparator) {
    this.rootView = rootView;
    this.filterSeparator = filterSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params without adding the
    // view. It is added on the next line only when asked, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.filters_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersSeparatorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout filterSeparator = (LinearLayout) rootView;

    return new FiltersSeparatorBinding((LinearLayout) rootView, filterSeparator);
  }
}
