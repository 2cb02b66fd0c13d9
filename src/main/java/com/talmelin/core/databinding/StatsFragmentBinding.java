/*
 * Wraps the stats_fragment layout, whose single view is a StatsAutofitRecyclerView at its root.
 * inflate inflates and optionally attaches the layout and then calls bind, which casts the root
 * and stores it in both fields.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.desk.items.stats.StatsAutofitRecyclerView;

public final class StatsFragmentBinding implements ViewBinding {
  @NonNull
  private final StatsAutofitRecyclerView rootView;

  /**
   * Same object as rootView, since the layout has no child to look up.
   */
  @NonNull
  public final StatsAutofitRecyclerView recyclerStats;

  private StatsFragmentBinding(@NonNull StatsAutofitRecyclerView rootView,
      @NonNull StatsAutofitRecyclerView recyclerStats) {
    this.rootView = rootView;
    this.recyclerStats = recyclerStats;
  }

  @Override
  @NonNull
  public StatsAutofitRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stats_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsFragmentBinding bind(@NonNull View rootView) {
    // Needed because casting null does not throw, so without this check a null root would yield a
    // binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    StatsAutofitRecyclerView recyclerStats = (StatsAutofitRecyclerView) rootView;

    return new StatsFragmentBinding((StatsAutofitRecyclerView) rootView, recyclerStats);
  }
}
