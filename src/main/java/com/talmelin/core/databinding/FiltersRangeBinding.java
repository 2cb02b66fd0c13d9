/*
 * Binds the range filter layout to typed references for a custom range seek bar and a title text
 * view under a LinearLayout root. inflate leads to bind, which checks range and then title and
 * throws on the first one missing, so the returned binding holds both.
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
import com.talmelin.core.ui.widgets.RangeSeekBar;

public final class FiltersRangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view at R.id.range must be a RangeSeekBar, or bind throws ClassCastException.
   */
  @NonNull
  public final RangeSeekBar range;

  @NonNull
  public final TextView title;

  private FiltersRangeBinding(@NonNull LinearLayout rootView, @NonNull RangeSeekBar range,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.range = range;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the layout root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.filters_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersRangeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.range;
      RangeSeekBar range = rootView.findViewById(id);
      if (range == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new FiltersRangeBinding((LinearLayout) rootView, range, title);
    }
    // If range is absent, the message names range and title is not looked up; if only title is
    // absent, it names title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
