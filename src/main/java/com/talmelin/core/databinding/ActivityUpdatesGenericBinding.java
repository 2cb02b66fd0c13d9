/*
 * Binds the update screen layout to typed fields. inflate builds the view tree from its layout
 * resource, optionally adds it to a parent, and passes the root to bind. bind can also be called
 * directly on an already inflated view; it looks up nine views by ID and stores them with the
 * ConstraintLayout root. The resulting object only holds references, and the first required view
 * that cannot be found stops construction with a NullPointerException naming that ID.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

public final class ActivityUpdatesGenericBinding implements ViewBinding {
  /**
   * bind casts the passed view to ConstraintLayout, so a layout whose top element is any other
   * type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GtTextView assigmentsTitle;

  @NonNull
  public final LinearLayout assignments;

  @NonNull
  public final CardView assignmentsCard;

  @NonNull
  public final LinearLayout books;

  @NonNull
  public final CardView booksCard;

  @NonNull
  public final GtTextView booksTitle;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final GtTextView message;

  @NonNull
  public final GtButton updateAll;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so each field holds a
   * live view from the same tree.
   */
  private ActivityUpdatesGenericBinding(@NonNull ConstraintLayout rootView,
      @NonNull GtTextView assigmentsTitle, @NonNull LinearLayout assignments,
      @NonNull CardView assignmentsCard, @NonNull LinearLayout books,
      @NonNull CardView booksCard, @NonNull GtTextView booksTitle,
      @NonNull LinearLayout layoutBottomBar, @NonNull GtTextView message,
      @NonNull GtButton updateAll) {
    this.rootView = rootView;
    this.assigmentsTitle = assigmentsTitle;
    this.assignments = assignments;
    this.assignmentsCard = assignmentsCard;
    this.books = books;
    this.booksCard = booksCard;
    this.booksTitle = booksTitle;
    this.layoutBottomBar = layoutBottomBar;
    this.message = message;
    this.updateAll = updateAll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdatesGenericBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdatesGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; attaching happens
    // explicitly below, which lets the same path work with a null parent.
    View root = inflater.inflate(R.layout.activity_updates_generic, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdatesGenericBinding bind(@NonNull View rootView) {
    // id keeps the last ID tried, so after a break it names the view that was missing.
    int id;
    // Lookups run in a fixed order, and the first null leaves the block. For example, if message
    // is absent, id equals R.id.message when control reaches the throw, and the update_all lookup
    // never runs.
    missingId: {
      id = R.id.assigments_title;
      GtTextView assigmentsTitle = rootView.findViewById(id);
      if (assigmentsTitle == null) {
        break missingId;
      }

      id = R.id.assignments;
      LinearLayout assignments = rootView.findViewById(id);
      if (assignments == null) {
        break missingId;
      }

      id = R.id.assignments_card;
      CardView assignmentsCard = rootView.findViewById(id);
      if (assignmentsCard == null) {
        break missingId;
      }

      id = R.id.books;
      LinearLayout books = rootView.findViewById(id);
      if (books == null) {
        break missingId;
      }

      id = R.id.books_card;
      CardView booksCard = rootView.findViewById(id);
      if (booksCard == null) {
        break missingId;
      }

      id = R.id.books_title;
      GtTextView booksTitle = rootView.findViewById(id);
      if (booksTitle == null) {
        break missingId;
      }

      id = R.id.layout_bottom_bar;
      LinearLayout layoutBottomBar = rootView.findViewById(id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      id = R.id.message;
      GtTextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.update_all;
      GtButton updateAll = rootView.findViewById(id);
      if (updateAll == null) {
        break missingId;
      }

      return new ActivityUpdatesGenericBinding((ConstraintLayout) rootView, assigmentsTitle,
          assignments, assignmentsCard, books, booksCard, booksTitle, layoutBottomBar, message,
          updateAll);
    }
    // getResourceName gives the full package:type/entry form of the ID for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
