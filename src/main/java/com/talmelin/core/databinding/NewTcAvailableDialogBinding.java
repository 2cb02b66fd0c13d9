/*
 * Binds the new_tc_available_dialog layout, a LinearLayout root holding two GtButtons and three
 * GtTextViews, to final public fields. The two-argument inflate delegates to the three-argument
 * one, which inflates without attaching, optionally adds the root to the parent, then calls bind.
 * bind either returns a binding or throws. Callers reach each view through the fields and the tree
 * through getRoot.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

public final class NewTcAvailableDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GtButton accept;

  @NonNull
  public final GtButton refuse;

  @NonNull
  public final GtTextView seeTc;

  @NonNull
  public final GtTextView text;

  @NonNull
  public final GtTextView title;

  /**
   * Every field is assigned once here; bind is the only caller.
   */
  private NewTcAvailableDialogBinding(@NonNull LinearLayout rootView, @NonNull GtButton accept,
      @NonNull GtButton refuse, @NonNull GtTextView seeTc, @NonNull GtTextView text,
      @NonNull GtTextView title) {
    this.rootView = rootView;
    this.accept = accept;
    this.refuse = refuse;
    this.seeTc = seeTc;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewTcAvailableDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewTcAvailableDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_tc_available_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewTcAvailableDialogBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // The labeled block lets any failed lookup jump straight to the throw below. Example: if
    // see_tc and title are both absent, the break at see_tc fires first, so title is never
    // searched and the message names see_tc.
    missingId: {
      id = R.id.accept;
      GtButton accept = rootView.findViewById(id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.refuse;
      GtButton refuse = rootView.findViewById(id);
      if (refuse == null) {
        break missingId;
      }

      id = R.id.see_tc;
      GtTextView seeTc = rootView.findViewById(id);
      if (seeTc == null) {
        break missingId;
      }

      id = R.id.text;
      GtTextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new NewTcAvailableDialogBinding((LinearLayout) rootView, accept, refuse, seeTc, text,
          title);
    }
    // getResourceName turns the numeric ID into its "package:type/entry" name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
