/*
 * Binds the shelf screen layout, which is rooted in a CoordinatorLayout. inflate builds
 * R.layout.shelf_fragment and passes the root to bind. bind finds fifteen views by id: a top bar
 * with tabs, filter and sort groups with their icons and labels, a filter list text, an offline
 * text, separator and shadow views, and a ViewPager. It hands them to the private constructor.
 * Lookup order is fixed, and the first absent id stops binding with a NullPointerException naming
 * it.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talmelin.core.R;

public final class ShelfFragmentBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as CoordinatorLayout, so callers get the layout type
   * without casting.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView clearFilters;

  @NonNull
  public final ImageView filter;

  @NonNull
  public final LinearLayout filterGroup;

  @NonNull
  public final TextView filterLabel;

  @NonNull
  public final LinearLayout filtersLayout;

  @NonNull
  public final TextView listFilters;

  @NonNull
  public final TextView offline;

  /**
   * The androidx ViewPager, so code that fills it works with a PagerAdapter.
   */
  @NonNull
  public final ViewPager pager;

  /**
   * Typed as a plain View, so separator and shadow may be any view class in the layout; only their
   * ids have to match.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final View shadow;

  @NonNull
  public final ImageView sort;

  @NonNull
  public final LinearLayout sortGroup;

  @NonNull
  public final TextView sorterLabel;

  /**
   * bind only finds this TabLayout. It does not connect it to pager, so any link between the two
   * is made elsewhere.
   */
  @NonNull
  public final TabLayout toolbarTabs;

  @NonNull
  public final LinearLayout topbar;

  /**
   * Parameters follow the same order as the lookups in bind. Keep the field, parameter,
   * assignment, lookup and constructor call in step when adding or removing a view.
   */
  private ShelfFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView clearFilters, @NonNull ImageView filter,
      @NonNull LinearLayout filterGroup, @NonNull TextView filterLabel,
      @NonNull LinearLayout filtersLayout, @NonNull TextView listFilters,
      @NonNull TextView offline, @NonNull ViewPager pager, @NonNull View separator,
      @NonNull View shadow, @NonNull ImageView sort, @NonNull LinearLayout sortGroup,
      @NonNull TextView sorterLabel, @NonNull TabLayout toolbarTabs, @NonNull LinearLayout topbar) {
    this.rootView = rootView;
    this.clearFilters = clearFilters;
    this.filter = filter;
    this.filterGroup = filterGroup;
    this.filterLabel = filterLabel;
    this.filtersLayout = filtersLayout;
    this.listFilters = listFilters;
    this.offline = offline;
    this.pager = pager;
    this.separator = separator;
    this.shadow = shadow;
    this.sort = sort;
    this.sortGroup = sortGroup;
    this.sorterLabel = sorterLabel;
    this.toolbarTabs = toolbarTabs;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShelfFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShelfFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the CoordinatorLayout itself. Returning the parent
    // instead would make the cast in bind fail.
    View root = inflater.inflate(R.layout.shelf_fragment, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShelfFragmentBinding bind(@NonNull View rootView) {
    // Declared before the block so it survives the break and identifies the view that was not
    // found.
    int id;
    // Each step records its id, then breaks out on null. For example, if filterLabel is missing,
    // clearFilters, filter and filterGroup were already found, id is R.id.filterLabel, and the
    // eleven views after it are never searched.
    missingId: {
      id = R.id.clearFilters;
      ImageView clearFilters = rootView.findViewById(id);
      if (clearFilters == null) {
        break missingId;
      }

      id = R.id.filter;
      ImageView filter = rootView.findViewById(id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.filterGroup;
      LinearLayout filterGroup = rootView.findViewById(id);
      if (filterGroup == null) {
        break missingId;
      }

      id = R.id.filterLabel;
      TextView filterLabel = rootView.findViewById(id);
      if (filterLabel == null) {
        break missingId;
      }

      id = R.id.filtersLayout;
      LinearLayout filtersLayout = rootView.findViewById(id);
      if (filtersLayout == null) {
        break missingId;
      }

      id = R.id.listFilters;
      TextView listFilters = rootView.findViewById(id);
      if (listFilters == null) {
        break missingId;
      }

      id = R.id.offline;
      TextView offline = rootView.findViewById(id);
      if (offline == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.shadow;
      View shadow = rootView.findViewById(id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.sort;
      ImageView sort = rootView.findViewById(id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.sortGroup;
      LinearLayout sortGroup = rootView.findViewById(id);
      if (sortGroup == null) {
        break missingId;
      }

      id = R.id.sorterLabel;
      TextView sorterLabel = rootView.findViewById(id);
      if (sorterLabel == null) {
        break missingId;
      }

      id = R.id.toolbarTabs;
      TabLayout toolbarTabs = rootView.findViewById(id);
      if (toolbarTabs == null) {
        break missingId;
      }

      id = R.id.topbar;
      LinearLayout topbar = rootView.findViewById(id);
      if (topbar == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed. A root that is not a CoordinatorLayout
      // throws ClassCastException here instead of the missing-view error.
      return new ShelfFragmentBinding((CoordinatorLayout) rootView, clearFilters, filter,
          filterGroup, filterLabel, filtersLayout, listFilters, offline, pager, separator, shadow,
          sort, sortGroup, sorterLabel, toolbarTabs, topbar);
    }
    // The name is in package:type/entry form, so the message ends in something like
    // id/filterLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
