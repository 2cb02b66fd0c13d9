/*
 * Binds the book_update_available_dialog layout: a LinearLayout root and five required children (a
 * checkbox, two GtButtons and two GtTextViews) held as final fields. The inflate overloads inflate
 * R.layout.book_update_available_dialog and pass the root to bind. bind either returns a binding
 * with every field set or throws, naming the first child that is absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

public final class BookUpdateAvailableDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * CheckBox, so its checked state can be read straight from this field after bind.
   */
  @NonNull
  public final CheckBox dontShowAgain;

  @NonNull
  public final GtButton open;

  /**
   * GtTextView rather than plain TextView, and the cast in bind requires that class or a subclass
   * at this id.
   */
  @NonNull
  public final GtTextView text;

  @NonNull
  public final GtTextView title;

  @NonNull
  public final GtButton update;

  private BookUpdateAvailableDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox dontShowAgain, @NonNull GtButton open, @NonNull GtTextView text,
      @NonNull GtTextView title, @NonNull GtButton update) {
    this.rootView = rootView;
    this.dontShowAgain = dontShowAgain;
    this.open = open;
    this.text = text;
    this.title = title;
    this.update = update;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookUpdateAvailableDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, which suits content the caller will place into a dialog itself.
    // The root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookUpdateAvailableDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. Attachment, if requested, happens by hand just after.
    View root = inflater.inflate(R.layout.book_update_available_dialog, parent, false);
    // A null parent together with true throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookUpdateAvailableDialogBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // Checks run dontShowAgain, open, text, title, then update. With open and update both
      // missing, the exception names open.
      id = R.id.dontShowAgain;
      CheckBox dontShowAgain = (CheckBox) rootView.findViewById(id);
      if (dontShowAgain == null) {
        break missingId;
      }

      id = R.id.open;
      GtButton open = (GtButton) rootView.findViewById(id);
      if (open == null) {
        break missingId;
      }

      id = R.id.text;
      GtTextView text = (GtTextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = (GtTextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update;
      GtButton update = (GtButton) rootView.findViewById(id);
      if (update == null) {
        break missingId;
      }

      // The root's LinearLayout cast comes after every lookup, so a wrong root class is reported
      // here and not as a missing view.
      return new BookUpdateAvailableDialogBinding((LinearLayout) rootView, dontShowAgain, open, text,
          title, update);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name of the failing id appended to a fixed
    // prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
