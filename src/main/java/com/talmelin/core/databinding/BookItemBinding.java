/*
 * Holds typed references to the fifteen required child views of the book_item layout and to its
 * BookItemView root, so callers reach them without repeated lookups. Instances come only from
 * bind: either called directly on an already inflated view, or through the inflate overloads,
 * which first inflate R.layout.book_item. bind resolves every id before building the object and
 * fails with one exception naming the first absent view. As a result, a returned binding never
 * holds a null field. All fields are final and set once by the private constructor.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.talmelin.core.R;
import com.talmelin.core.ui.book.BookItemView;
import com.talmelin.core.ui.widgets.GtUI.GtButton;

public final class BookItemBinding implements ViewBinding {
  /**
   * Typed as BookItemView rather than a generic layout, so getRoot hands callers the custom item
   * view with no cast of their own.
   */
  @NonNull
  private final BookItemView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Chip chipNew;

  @NonNull
  public final Chip chipUpdate;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView download;

  @NonNull
  public final LinearLayout downloadProgress;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView iconLicenseExp;

  @NonNull
  public final ConstraintLayout licenseExp;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final TextView msgLicenseExp;

  @NonNull
  public final GtButton open;

  @NonNull
  public final TextView progress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way in, and it passes only views it has already found.
   */
  private BookItemBinding(@NonNull BookItemView rootView, @NonNull CardView cardView,
      @NonNull Chip chipNew, @NonNull Chip chipUpdate, @NonNull ImageView cover,
      @NonNull ImageView download, @NonNull LinearLayout downloadProgress,
      @NonNull LinearLayout header, @NonNull ImageView iconLicenseExp,
      @NonNull ConstraintLayout licenseExp, @NonNull ImageView menu,
      @NonNull TextView msgLicenseExp, @NonNull GtButton open, @NonNull TextView progress,
      @NonNull ProgressBar progressBar, @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.chipNew = chipNew;
    this.chipUpdate = chipUpdate;
    this.cover = cover;
    this.download = download;
    this.downloadProgress = downloadProgress;
    this.header = header;
    this.iconLicenseExp = iconLicenseExp;
    this.licenseExp = licenseExp;
    this.menu = menu;
    this.msgLicenseExp = msgLicenseExp;
    this.open = open;
    this.progress = progress;
    this.progressBar = progressBar;
    this.title = title;
  }

  @Override
  @NonNull
  public BookItemView getRoot() {
    // Returns the exact view given to bind. When inflate ran with attachToParent false, this is
    // the view the caller must add to a container itself.
    return rootView;
  }

  @NonNull
  public static BookItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached
    // until the caller adds getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always tells the inflater not to attach and attaches by hand below. Passing parent still
    // lets the inflater build layout params for the root that match the parent's type.
    View root = inflater.inflate(R.layout.book_item, parent, false);
    // With attachToParent true, parent must be non-null, because addView is then called on it and
    // a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing child throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static BookItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // Lookups run in this fixed order, and only the first missing view is reported. For example,
      // with cardView present and chipNew absent, the block is left while id equals R.id.chipNew,
      // and later views are never checked.
      id = R.id.cardView;
      // findViewById searches the root and its descendants. A view with this id but of another
      // class makes the cast throw ClassCastException instead of taking the missing-view path.
      CardView cardView = (CardView) rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.chipNew;
      Chip chipNew = (Chip) rootView.findViewById(id);
      if (chipNew == null) {
        break missingId;
      }

      id = R.id.chipUpdate;
      Chip chipUpdate = (Chip) rootView.findViewById(id);
      if (chipUpdate == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = (ImageView) rootView.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.download;
      ImageView download = (ImageView) rootView.findViewById(id);
      if (download == null) {
        break missingId;
      }

      id = R.id.download_progress;
      LinearLayout downloadProgress = (LinearLayout) rootView.findViewById(id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = (LinearLayout) rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iconLicenseExp;
      ImageView iconLicenseExp = (ImageView) rootView.findViewById(id);
      if (iconLicenseExp == null) {
        break missingId;
      }

      id = R.id.licenseExp;
      ConstraintLayout licenseExp = (ConstraintLayout) rootView.findViewById(id);
      if (licenseExp == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = (ImageView) rootView.findViewById(id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.msgLicenseExp;
      TextView msgLicenseExp = (TextView) rootView.findViewById(id);
      if (msgLicenseExp == null) {
        break missingId;
      }

      id = R.id.open;
      GtButton open = (GtButton) rootView.findViewById(id);
      if (open == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = (TextView) rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to BookItemView only after all fifteen lookups pass, so a root of the
      // wrong class shows up as a ClassCastException here.
      return new BookItemBinding((BookItemView) rootView, cardView, chipNew, chipUpdate, cover,
          download, downloadProgress, header, iconLicenseExp, licenseExp, menu, msgLicenseExp, open,
          progress, progressBar, title);
    }
    // Reached only through a break. id still holds the failing lookup's id, and getResourceName
    // turns it into the full resource name, which ends in id/ and the view's name.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with an exception instead of returning a partly filled binding, which keeps the
    // non-null contract on every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
