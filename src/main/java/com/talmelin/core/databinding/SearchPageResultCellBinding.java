/*
 * Binds a page result cell from R.layout.search_page_result_cell, exposing its page number and
 * page title text views. inflate creates the tree and always goes through bind. bind looks the two
 * views up in order, then either builds the binding or throws NullPointerException naming the
 * first id that is absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class SearchPageResultCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView pageNumber;

  @NonNull
  public final TextView pageTitle;

  private SearchPageResultCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView pageNumber, @NonNull TextView pageTitle) {
    this.rootView = rootView;
    this.pageNumber = pageNumber;
    this.pageTitle = pageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchPageResultCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchPageResultCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. Attaching is done by addView so that bind
    // receives the cell root; a true flag with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.search_page_result_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchPageResultCellBinding bind(@NonNull View rootView) {
    // Set before each lookup, so the error after the block names the view that failed.
    int id;
    // If page_number is missing, the block exits at once, page_title is never checked, and the
    // message names page_number even if both are absent.
    missingId: {
      id = R.id.page_number;
      TextView pageNumber = rootView.findViewById(id);
      if (pageNumber == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = rootView.findViewById(id);
      if (pageTitle == null) {
        break missingId;
      }

      // Reached only when both views were found. A root of any type other than ConstraintLayout
      // throws ClassCastException here.
      return new SearchPageResultCellBinding((ConstraintLayout) rootView, pageNumber, pageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
