/*
 * Maps the book_details_license_item layout onto a holder whose root is a LinearLayout and whose
 * public fields reference fourteen child views: one ImageView, ten TextViews, a FrameLayout, a
 * Space and a TableLayout. inflate creates the tree detached and passes its root to bind. bind
 * resolves every child by id before the private constructor stores them. Callers can use each
 * field without null checks, and a layout missing any of these ids makes bind throw.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class BookDetailsLicenseItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All fourteen view fields are final and non-null, because bind calls the constructor only once
   * every lookup has returned a view.
   */
  @NonNull
  public final ImageView licenseCopy;

  @NonNull
  public final TextView licenseEndDate;

  @NonNull
  public final TextView licenseEndLabel;

  @NonNull
  public final TextView licenseEndMsg;

  @NonNull
  public final TextView licenseId;

  @NonNull
  public final TextView licenseStartDate;

  @NonNull
  public final TextView licenseStartHour;

  @NonNull
  public final TextView licenseStartLabel;

  @NonNull
  public final TextView licenseType;

  @NonNull
  public final TextView licenseTypeLabel;

  @NonNull
  public final TextView otherLicenses;

  @NonNull
  public final FrameLayout sepLicense;

  /**
   * The Space and the TableLayout are bound like any other view, so even a spacer must keep its id
   * in the layout or bind throws.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final TableLayout tableLayout;

  /**
   * Only assigns. Argument order must mirror the call in bind, and since ten parameters are
   * TextViews, swapping two of them would still compile and bind the wrong views.
   */
  private BookDetailsLicenseItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView licenseCopy, @NonNull TextView licenseEndDate,
      @NonNull TextView licenseEndLabel, @NonNull TextView licenseEndMsg,
      @NonNull TextView licenseId, @NonNull TextView licenseStartDate,
      @NonNull TextView licenseStartHour, @NonNull TextView licenseStartLabel,
      @NonNull TextView licenseType, @NonNull TextView licenseTypeLabel,
      @NonNull TextView otherLicenses, @NonNull FrameLayout sepLicense, @NonNull Space space,
      @NonNull TableLayout tableLayout) {
    this.rootView = rootView;
    this.licenseCopy = licenseCopy;
    this.licenseEndDate = licenseEndDate;
    this.licenseEndLabel = licenseEndLabel;
    this.licenseEndMsg = licenseEndMsg;
    this.licenseId = licenseId;
    this.licenseStartDate = licenseStartDate;
    this.licenseStartHour = licenseStartHour;
    this.licenseStartLabel = licenseStartLabel;
    this.licenseType = licenseType;
    this.licenseTypeLabel = licenseTypeLabel;
    this.otherLicenses = otherLicenses;
    this.sepLicense = sepLicense;
    this.space = space;
    this.tableLayout = tableLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookDetailsLicenseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookDetailsLicenseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Stays detached so the returned view is the LinearLayout root that bind casts; attaching at
    // inflate time would return parent instead.
    View root = inflater.inflate(R.layout.book_details_license_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookDetailsLicenseItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one ends in an exception naming its id.
    int id;
    // Lookups run in the alphabetical order of the field names, so the first missing id in that
    // order is reported and later ones are never checked.
    missingId: {
      // findViewById searches the root and all its descendants, so only the id matters, not the
      // nesting. A view of the wrong class under an id fails at the assignment with
      // ClassCastException, not with the missing-view message.
      id = R.id.license_copy;
      ImageView licenseCopy = rootView.findViewById(id);
      if (licenseCopy == null) {
        break missingId;
      }

      id = R.id.license_end_date;
      TextView licenseEndDate = rootView.findViewById(id);
      if (licenseEndDate == null) {
        break missingId;
      }

      id = R.id.license_end_label;
      TextView licenseEndLabel = rootView.findViewById(id);
      if (licenseEndLabel == null) {
        break missingId;
      }

      id = R.id.license_end_msg;
      TextView licenseEndMsg = rootView.findViewById(id);
      if (licenseEndMsg == null) {
        break missingId;
      }

      id = R.id.license_id;
      TextView licenseId = rootView.findViewById(id);
      if (licenseId == null) {
        break missingId;
      }

      id = R.id.license_start_date;
      TextView licenseStartDate = rootView.findViewById(id);
      if (licenseStartDate == null) {
        break missingId;
      }

      id = R.id.license_start_hour;
      TextView licenseStartHour = rootView.findViewById(id);
      if (licenseStartHour == null) {
        break missingId;
      }

      id = R.id.license_start_label;
      TextView licenseStartLabel = rootView.findViewById(id);
      if (licenseStartLabel == null) {
        break missingId;
      }

      id = R.id.license_type;
      TextView licenseType = rootView.findViewById(id);
      if (licenseType == null) {
        break missingId;
      }

      id = R.id.license_type_label;
      TextView licenseTypeLabel = rootView.findViewById(id);
      if (licenseTypeLabel == null) {
        break missingId;
      }

      id = R.id.other_licenses;
      TextView otherLicenses = rootView.findViewById(id);
      if (otherLicenses == null) {
        break missingId;
      }

      id = R.id.sep_license;
      FrameLayout sepLicense = rootView.findViewById(id);
      if (sepLicense == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = rootView.findViewById(id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = rootView.findViewById(id);
      if (tableLayout == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root must be a LinearLayout or this
      // cast throws.
      return new BookDetailsLicenseItemBinding((LinearLayout) rootView, licenseCopy, licenseEndDate,
          licenseEndLabel, licenseEndMsg, licenseId, licenseStartDate, licenseStartHour,
          licenseStartLabel, licenseType, licenseTypeLabel, otherLicenses, sepLicense, space,
          tableLayout);
    }
    // Example: if every earlier view is found but the Space is absent, id still holds R.id.space,
    // and the message names it in package:id/space form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
