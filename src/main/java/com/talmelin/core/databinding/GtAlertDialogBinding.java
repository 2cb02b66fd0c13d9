/*
 * Holds typed references to the views of the gt_alert_dialog layout: a LinearLayout root with
 * three GtTextViews, an info ImageView and TextView, a CheckBox, a FlowLayout, and three positive
 * and three negative MaterialButton fields. inflate creates the tree and delegates to bind. bind
 * finds each child by ID and builds the binding only when all thirteen are present. Because the
 * fields are final and set once, a binding always refers to a single view tree.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;
import com.talmelin.core.ui.widgets.flowlayout.FlowLayout;

public final class GtAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final FlowLayout flowLayout;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView infoMsg;

  @NonNull
  public final GtTextView message;

  @NonNull
  public final GtTextView message2;

  @NonNull
  public final MaterialButton negativeButton;

  @NonNull
  public final MaterialButton negativeButtonOutlined;

  @NonNull
  public final MaterialButton negativeButtonText;

  @NonNull
  public final MaterialButton positiveButton;

  @NonNull
  public final MaterialButton positiveButtonOutlined;

  @NonNull
  public final MaterialButton positiveButtonText;

  @NonNull
  public final GtTextView title;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private GtAlertDialogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull FlowLayout flowLayout, @NonNull ImageView infoIcon, @NonNull TextView infoMsg,
      @NonNull GtTextView message, @NonNull GtTextView message2,
      @NonNull MaterialButton negativeButton, @NonNull MaterialButton negativeButtonOutlined,
      @NonNull MaterialButton negativeButtonText, @NonNull MaterialButton positiveButton,
      @NonNull MaterialButton positiveButtonOutlined, @NonNull MaterialButton positiveButtonText,
      @NonNull GtTextView title) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.flowLayout = flowLayout;
    this.infoIcon = infoIcon;
    this.infoMsg = infoMsg;
    this.message = message;
    this.message2 = message2;
    this.negativeButton = negativeButton;
    this.negativeButtonOutlined = negativeButtonOutlined;
    this.negativeButtonText = negativeButtonText;
    this.positiveButton = positiveButton;
    this.positiveButtonOutlined = positiveButtonOutlined;
    this.positiveButtonText = positiveButtonText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GtAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GtAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the new root rather than parent, so bind always receives
    // the dialog's own LinearLayout; attaching is done separately below.
    View root = inflater.inflate(R.layout.gt_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GtAlertDialogBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // The labelled block acts as a jump. Any break skips the return and falls through to the throw
    // below, with id still holding the ID whose lookup failed. For example, if checkBox is found
    // but flowLayout is not, id equals R.id.flowLayout when the block exits.
    missingId: {
      id = R.id.checkBox;
      // findViewById searches rootView's tree, so these views may sit at any depth. The result is
      // cast to the declared type, so a view of another class carrying this ID throws
      // ClassCastException.
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.flowLayout;
      FlowLayout flowLayout = rootView.findViewById(id);
      if (flowLayout == null) {
        break missingId;
      }

      id = R.id.infoIcon;
      ImageView infoIcon = rootView.findViewById(id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.infoMsg;
      TextView infoMsg = rootView.findViewById(id);
      if (infoMsg == null) {
        break missingId;
      }

      id = R.id.message;
      GtTextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message2;
      GtTextView message2 = rootView.findViewById(id);
      if (message2 == null) {
        break missingId;
      }

      id = R.id.negative_button;
      MaterialButton negativeButton = rootView.findViewById(id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.negative_button_outlined;
      MaterialButton negativeButtonOutlined = rootView.findViewById(id);
      if (negativeButtonOutlined == null) {
        break missingId;
      }

      id = R.id.negative_button_text;
      MaterialButton negativeButtonText = rootView.findViewById(id);
      if (negativeButtonText == null) {
        break missingId;
      }

      id = R.id.positive_button;
      MaterialButton positiveButton = rootView.findViewById(id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.positive_button_outlined;
      MaterialButton positiveButtonOutlined = rootView.findViewById(id);
      if (positiveButtonOutlined == null) {
        break missingId;
      }

      id = R.id.positive_button_text;
      MaterialButton positiveButtonText = rootView.findViewById(id);
      if (positiveButtonText == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root cast runs only after all lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new GtAlertDialogBinding((LinearLayout) rootView, checkBox, flowLayout, infoIcon,
          infoMsg, message, message2, negativeButton, negativeButtonOutlined, negativeButtonText,
          positiveButton, positiveButtonOutlined, positiveButtonText, title);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
