/*
 * Binds the communication dialog layout to typed references for its five required child views.
 * Both inflate overloads end in bind, which looks each child up under the root and throws on the
 * first one missing, so the private constructor only ever receives non-null views.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

public final class CommunicationDialogBinding implements ViewBinding {
  /**
   * bind casts the passed view to LinearLayout, so a root of any other type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbDontshowagain;

  @NonNull
  public final TextView dontshowagain;

  @NonNull
  public final WebView message;

  @NonNull
  public final GtButton ok;

  @NonNull
  public final GtTextView title;

  private CommunicationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbDontshowagain, @NonNull TextView dontshowagain,
      @NonNull WebView message, @NonNull GtButton ok, @NonNull GtTextView title) {
    this.rootView = rootView;
    this.cbDontshowagain = cbDontshowagain;
    this.dontshowagain = dontshowagain;
    this.message = message;
    this.ok = ok;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommunicationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommunicationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root itself rather than the parent, and
    // that root is what bind needs; attaching, if asked, is done just below.
    View root = inflater.inflate(R.layout.communication_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunicationDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the ID just tried.
    // If cb_dontshowagain is found but dontshowagain is not, the message names dontshowagain and
    // no later lookup runs.
    missingId: {
      id = R.id.cb_dontshowagain;
      CheckBox cbDontshowagain = rootView.findViewById(id);
      if (cbDontshowagain == null) {
        break missingId;
      }

      id = R.id.dontshowagain;
      TextView dontshowagain = rootView.findViewById(id);
      if (dontshowagain == null) {
        break missingId;
      }

      id = R.id.message;
      WebView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.ok;
      GtButton ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new CommunicationDialogBinding((LinearLayout) rootView, cbDontshowagain, dontshowagain,
          message, ok, title);
    }
    // Reached only through a break; turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
