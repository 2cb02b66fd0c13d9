/*
 * Binds the reader_action_bar layout: a LinearLayout root with an item_home image and an
 * item_title text. The root itself is exposed as the field main. bind requires both children, and
 * either inflate path ends in bind.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class ReaderActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemHome;

  @NonNull
  public final TextView itemTitle;

  /**
   * Always the same object as rootView, since bind passes the root for both.
   */
  @NonNull
  public final LinearLayout main;

  private ReaderActionBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemHome,
      @NonNull TextView itemTitle, @NonNull LinearLayout main) {
    this.rootView = rootView;
    this.itemHome = itemHome;
    this.itemTitle = itemTitle;
    this.main = main;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; addView runs only when asked, and a null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.reader_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderActionBarBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // Only item_home and item_title are searched. main needs no lookup, so it can never be the ID
    // named in the error.
    missingId: {
      id = R.id.item_home;
      ImageView itemHome = rootView.findViewById(id);
      if (itemHome == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root layout itself is the "main" view.
      LinearLayout main = (LinearLayout) rootView;

      // The root is cast twice; a non-LinearLayout root throws ClassCastException before any
      // binding is built.
      return new ReaderActionBarBinding((LinearLayout) rootView, itemHome, itemTitle, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
