/*
 * Binds the book_sort layout: a RelativeLayout root, a label TextView, a FrameLayout container and
 * a Spinner, found once by bind. The inflate overloads inflate R.layout.book_sort and then call
 * bind, which either returns a complete binding or throws for the first missing child.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class BookSortBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView sortBy;

  @NonNull
  public final FrameLayout spinnerContainer;

  /**
   * Typed as Spinner, so a view with this id of a different class makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final Spinner spinnerSortBy;

  private BookSortBinding(@NonNull RelativeLayout rootView, @NonNull TextView sortBy,
      @NonNull FrameLayout spinnerContainer, @NonNull Spinner spinnerSortBy) {
    this.rootView = rootView;
    this.sortBy = sortBy;
    this.spinnerContainer = spinnerContainer;
    this.spinnerSortBy = spinnerSortBy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater. A non-null parent only shapes the root's layout params.
    View root = inflater.inflate(R.layout.book_sort, parent, false);
    // Requires a non-null parent when true, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookSortBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // Three checks in this order. A missing sortBy is reported even if the spinner views are
      // also absent.
      id = R.id.sortBy;
      TextView sortBy = (TextView) rootView.findViewById(id);
      if (sortBy == null) {
        break missingId;
      }

      id = R.id.spinnerContainer;
      FrameLayout spinnerContainer = (FrameLayout) rootView.findViewById(id);
      if (spinnerContainer == null) {
        break missingId;
      }

      id = R.id.spinnerSortBy;
      Spinner spinnerSortBy = (Spinner) rootView.findViewById(id);
      if (spinnerSortBy == null) {
        break missingId;
      }

      return new BookSortBinding((RelativeLayout) rootView, sortBy, spinnerContainer,
          spinnerSortBy);
    }
    // Builds the message from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
