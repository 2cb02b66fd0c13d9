/*
 * Binds the bottom_sheet_filters layout: a LinearLayout root and eight required children found by
 * id. The bottomSheet field is the root itself, not a separate child. The inflate overloads
 * inflate R.layout.bottom_sheet_filters and call bind, which either returns a complete binding or
 * throws for the first missing child. Since bottomSheet and getRoot() refer to the same object,
 * changes made through one are seen through the other.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;

public final class BottomSheetFiltersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton applyFilters;

  /**
   * Same instance as rootView. bind assigns it from the root without any lookup.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final GtButton clearFilters;

  @NonNull
  public final LinearLayout filtersSeparator;

  @NonNull
  public final LinearLayout nativeFilters;

  @NonNull
  public final GtButton seeMore;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout userFilters;

  /**
   * NestedScrollView, so a view at this id must be that class or a subclass for the cast in bind
   * to succeed.
   */
  @NonNull
  public final NestedScrollView userFiltersGroup;

  private BottomSheetFiltersBinding(@NonNull LinearLayout rootView,
      @NonNull GtButton applyFilters, @NonNull LinearLayout bottomSheet,
      @NonNull GtButton clearFilters, @NonNull LinearLayout filtersSeparator,
      @NonNull LinearLayout nativeFilters, @NonNull GtButton seeMore, @NonNull TextView title,
      @NonNull LinearLayout userFilters, @NonNull NestedScrollView userFiltersGroup) {
    this.rootView = rootView;
    this.applyFilters = applyFilters;
    this.bottomSheet = bottomSheet;
    this.clearFilters = clearFilters;
    this.filtersSeparator = filtersSeparator;
    this.nativeFilters = nativeFilters;
    this.seeMore = seeMore;
    this.title = title;
    this.userFilters = userFilters;
    this.userFiltersGroup = userFiltersGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that is also exposed as bottomSheet.
    return rootView;
  }

  @NonNull
  public static BottomSheetFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached root with no parent layout params. The caller adds getRoot() wherever the sheet is
    // shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attachment happens by hand below.
    View root = inflater.inflate(R.layout.bottom_sheet_filters, parent, false);
    // Requires parent to be non-null when true, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFiltersBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // applyFilters is checked first, so its absence is reported before anything else.
      id = R.id.applyFilters;
      GtButton applyFilters = (GtButton) rootView.findViewById(id);
      if (applyFilters == null) {
        break missingId;
      }

      // No id is assigned for this step because it can never fail. The cast does throw
      // ClassCastException if the root is not a LinearLayout, and that happens after applyFilters
      // has been found.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      // Checks resume with clearFilters. A missing view from here on is reported by its own id,
      // never by the root's.
      id = R.id.clearFilters;
      GtButton clearFilters = (GtButton) rootView.findViewById(id);
      if (clearFilters == null) {
        break missingId;
      }

      id = R.id.filters_separator;
      LinearLayout filtersSeparator = (LinearLayout) rootView.findViewById(id);
      if (filtersSeparator == null) {
        break missingId;
      }

      id = R.id.native_filters;
      LinearLayout nativeFilters = (LinearLayout) rootView.findViewById(id);
      if (nativeFilters == null) {
        break missingId;
      }

      id = R.id.seeMore;
      GtButton seeMore = (GtButton) rootView.findViewById(id);
      if (seeMore == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.user_filters;
      LinearLayout userFilters = (LinearLayout) rootView.findViewById(id);
      if (userFilters == null) {
        break missingId;
      }

      id = R.id.userFiltersGroup;
      NestedScrollView userFiltersGroup = (NestedScrollView) rootView.findViewById(id);
      if (userFiltersGroup == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as bottomSheet.
      return new BottomSheetFiltersBinding((LinearLayout) rootView, applyFilters, bottomSheet,
          clearFilters, filtersSeparator, nativeFilters, seeMore, title, userFilters,
          userFiltersGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id names the first failing lookup. For example, with user_filters absent and every earlier
    // view present, the message ends in id/user_filters.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
