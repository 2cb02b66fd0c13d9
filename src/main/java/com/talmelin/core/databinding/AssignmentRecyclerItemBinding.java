/*
 * Binds the assignment_recycler_item layout, whose root is a CardView, exposing its twenty-three
 * child views as final fields so a caller can fill one item without repeated lookups. The inflate
 * overloads inflate that layout and pass the root to bind, and bind may also be called directly on
 * a root inflated elsewhere. bind resolves the children one at a time, in alphabetical order of
 * field name, and constructs the binding only when all of them are found; otherwise it throws
 * NullPointerException naming the first missing ID.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.circleprogressview.CircleProgressView;

public final class AssignmentRecyclerItemBinding implements ViewBinding {
  /**
   * The layout root itself, kept private and exposed only through getRoot, which returns it typed
   * as CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Field names are the camelCase form of the layout IDs, so this field maps to
   * R.id.action_status, while fields such as btAction keep their ID unchanged.
   */
  @NonNull
  public final TextView actionStatus;

  @NonNull
  public final Button btAction;

  @NonNull
  public final Button btDownload;

  @NonNull
  public final Button btResults;

  @NonNull
  public final TextView contents;

  @NonNull
  public final RelativeLayout contentsLayout;

  @NonNull
  public final TextView countContents;

  @NonNull
  public final TextView coverStatusHorizontal;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView dotMenu;

  @NonNull
  public final TextView dueDate;

  @NonNull
  public final LinearLayout dueDateLayout;

  @NonNull
  public final ImageView icExercice;

  @NonNull
  public final ImageView iconDueDate;

  @NonNull
  public final ImageView ivBlurredCover;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as CircleProgressView, so the view with ID progressDownload must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleProgressView progressDownload;

  @NonNull
  public final TextView progressPercent;

  @NonNull
  public final TextView progressStateLabel;

  @NonNull
  public final TextView textMode;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that only bind, after all twenty-three lookups pass, can create an instance; the
   * argument order must match the call in bind, since many parameters share a type and a swap
   * would still compile.
   */
  private AssignmentRecyclerItemBinding(@NonNull CardView rootView, @NonNull TextView actionStatus,
      @NonNull Button btAction, @NonNull Button btDownload, @NonNull Button btResults,
      @NonNull TextView contents, @NonNull RelativeLayout contentsLayout,
      @NonNull TextView countContents, @NonNull TextView coverStatusHorizontal,
      @NonNull TextView description, @NonNull ImageView dotMenu, @NonNull TextView dueDate,
      @NonNull LinearLayout dueDateLayout, @NonNull ImageView icExercice,
      @NonNull ImageView iconDueDate, @NonNull ImageView ivBlurredCover, @NonNull ImageView ivCover,
      @NonNull ProgressBar progressBar, @NonNull CircleProgressView progressDownload,
      @NonNull TextView progressPercent, @NonNull TextView progressStateLabel,
      @NonNull TextView textMode, @NonNull TextView tvAuthor, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionStatus = actionStatus;
    this.btAction = btAction;
    this.btDownload = btDownload;
    this.btResults = btResults;
    this.contents = contents;
    this.contentsLayout = contentsLayout;
    this.countContents = countContents;
    this.coverStatusHorizontal = coverStatusHorizontal;
    this.description = description;
    this.dotMenu = dotMenu;
    this.dueDate = dueDate;
    this.dueDateLayout = dueDateLayout;
    this.icExercice = icExercice;
    this.iconDueDate = iconDueDate;
    this.ivBlurredCover = ivBlurredCover;
    this.ivCover = ivCover;
    this.progressBar = progressBar;
    this.progressDownload = progressDownload;
    this.progressPercent = progressPercent;
    this.progressStateLabel = progressStateLabel;
    this.textMode = textMode;
    this.tvAuthor = tvAuthor;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Narrows ViewBinding's View return type to CardView, so callers can use card methods without
    // a cast.
    return rootView;
  }

  @NonNull
  public static AssignmentRecyclerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes are not turned into layout params and the
    // view stays detached; the three-argument overload with a parent avoids that.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignmentRecyclerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false makes the inflater build the root's layout params
    // from parent while still returning the inflated root, which is what bind searches.
    View root = inflater.inflate(R.layout.assignment_recycler_item, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignmentRecyclerItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labelled block lets each failed lookup leave with a single break, after which id still
    // holds the ID tried last.
    missingId: {
      // Lookups run alphabetically by field name; if dotMenu and tv_title were both absent, the
      // break at dotMenu happens first and only that ID is reported.
      id = R.id.action_status;
      TextView actionStatus = rootView.findViewById(id);
      if (actionStatus == null) {
        break missingId;
      }

      id = R.id.btAction;
      Button btAction = rootView.findViewById(id);
      if (btAction == null) {
        break missingId;
      }

      id = R.id.btDownload;
      Button btDownload = rootView.findViewById(id);
      if (btDownload == null) {
        break missingId;
      }

      id = R.id.btResults;
      Button btResults = rootView.findViewById(id);
      if (btResults == null) {
        break missingId;
      }

      id = R.id.contents;
      TextView contents = rootView.findViewById(id);
      if (contents == null) {
        break missingId;
      }

      id = R.id.contentsLayout;
      RelativeLayout contentsLayout = rootView.findViewById(id);
      if (contentsLayout == null) {
        break missingId;
      }

      id = R.id.count_contents;
      TextView countContents = rootView.findViewById(id);
      if (countContents == null) {
        break missingId;
      }

      id = R.id.cover_status_horizontal;
      TextView coverStatusHorizontal = rootView.findViewById(id);
      if (coverStatusHorizontal == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dotMenu;
      ImageView dotMenu = rootView.findViewById(id);
      if (dotMenu == null) {
        break missingId;
      }

      id = R.id.due_date;
      TextView dueDate = rootView.findViewById(id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.dueDateLayout;
      LinearLayout dueDateLayout = rootView.findViewById(id);
      if (dueDateLayout == null) {
        break missingId;
      }

      id = R.id.ic_exercice;
      ImageView icExercice = rootView.findViewById(id);
      if (icExercice == null) {
        break missingId;
      }

      id = R.id.iconDueDate;
      ImageView iconDueDate = rootView.findViewById(id);
      if (iconDueDate == null) {
        break missingId;
      }

      id = R.id.iv_blurred_cover;
      ImageView ivBlurredCover = rootView.findViewById(id);
      if (ivBlurredCover == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressDownload;
      CircleProgressView progressDownload = rootView.findViewById(id);
      if (progressDownload == null) {
        break missingId;
      }

      id = R.id.progressPercent;
      TextView progressPercent = rootView.findViewById(id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.progressStateLabel;
      TextView progressStateLabel = rootView.findViewById(id);
      if (progressStateLabel == null) {
        break missingId;
      }

      id = R.id.textMode;
      TextView textMode = rootView.findViewById(id);
      if (textMode == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = rootView.findViewById(id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Views are passed in the same order as the constructor parameters; the root is cast rather
      // than looked up, so a root that is not a CardView throws ClassCastException here even after
      // every child was found.
      return new AssignmentRecyclerItemBinding((CardView) rootView, actionStatus, btAction,
          btDownload, btResults, contents, contentsLayout, countContents, coverStatusHorizontal,
          description, dotMenu, dueDate, dueDateLayout, icExercice, iconDueDate, ivBlurredCover,
          ivCover, progressBar, progressDownload, progressPercent, progressStateLabel, textMode,
          tvAuthor, tvTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the view, for example ending in id/tv_title when only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
