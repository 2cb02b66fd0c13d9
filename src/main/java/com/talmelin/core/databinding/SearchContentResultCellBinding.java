/*
 * Binds the views of one search result cell. inflate builds R.layout.search_content_result_cell
 * and passes its root to bind. bind looks up the divider, the occurrences, page number, page title
 * and text views, and the show-more/less label and icon by id. It throws NullPointerException
 * naming the first one it cannot find. The root ConstraintLayout is exposed twice, through getRoot
 * and as cellLayout, and both refer to the same object.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class SearchContentResultCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout divider;

  /**
   * The same object as rootView. It is taken from the root rather than looked up by id, so it can
   * never be the view reported missing.
   */
  @NonNull
  public final ConstraintLayout cellLayout;

  @NonNull
  public final TextView occurrences;

  @NonNull
  public final TextView pageNumber;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final TextView showMoreLess;

  @NonNull
  public final ImageView showMoreLessIcon;

  /**
   * Declared as TextView, so whatever view carries R.id.text in the layout must be a TextView or a
   * subclass of it.
   */
  @NonNull
  public final TextView text;

  private SearchContentResultCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout divider, @NonNull ConstraintLayout cellLayout,
      @NonNull TextView occurrences, @NonNull TextView pageNumber, @NonNull TextView pageTitle,
      @NonNull TextView showMoreLess, @NonNull ImageView showMoreLessIcon,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.divider = divider;
    this.cellLayout = cellLayout;
    this.occurrences = occurrences;
    this.pageNumber = pageNumber;
    this.pageTitle = pageTitle;
    this.showMoreLess = showMoreLess;
    this.showMoreLessIcon = showMoreLessIcon;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchContentResultCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchContentResultCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root's layout params be built for that
    // parent without adding the cell to it. The flag below decides whether addView is called, and
    // a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.search_content_result_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchContentResultCellBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that is missing.
    int id;
    // Lookups run in this fixed order, and only the first failure is reported.
    missingId: {
      id = R.id.divider;
      FrameLayout divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // The root view itself is also exposed as a field.
      ConstraintLayout cellLayout = (ConstraintLayout) rootView;

      id = R.id.occurrences;
      TextView occurrences = rootView.findViewById(id);
      if (occurrences == null) {
        break missingId;
      }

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

      id = R.id.show_more_less;
      TextView showMoreLess = rootView.findViewById(id);
      if (showMoreLess == null) {
        break missingId;
      }

      id = R.id.show_more_less_icon;
      ImageView showMoreLessIcon = rootView.findViewById(id);
      if (showMoreLessIcon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout once already, right after divider is found. So if
      // divider is missing the NullPointerException comes first; otherwise a root of another type
      // throws ClassCastException before any other lookup runs.
      return new SearchContentResultCellBinding((ConstraintLayout) rootView, divider, cellLayout,
          occurrences, pageNumber, pageTitle, showMoreLess, showMoreLessIcon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
