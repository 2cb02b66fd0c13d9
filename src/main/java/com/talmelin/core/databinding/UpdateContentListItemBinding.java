/*
 * Inflates the update_content_list_item layout, or binds one that is already inflated, and holds
 * typed references to its ConstraintLayout root and eight child views. Control always runs from
 * inflate to bind to the private constructor. bind finds each child by id in a fixed order and
 * stops at the first one that is absent. The result is either a fully populated binding or a
 * NullPointerException that names the missing id.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;
import com.talmelin.core.ui.widgets.circleprogressview.CircleProgressView;

public final class UpdateContentListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final FrameLayout coverLayout;

  @NonNull
  public final GtTextView currentVersion;

  /**
   * Typed as plain View, so any view class in the layout under this id is accepted without a
   * narrowing cast.
   */
  @NonNull
  public final View progressBarBg;

  /**
   * findViewById is generic and casts to the declared type at the call site. A view with this id
   * that is not a CircleProgressView would throw ClassCastException in bind, not return null.
   */
  @NonNull
  public final CircleProgressView progressDownload;

  @NonNull
  public final GtTextView title;

  @NonNull
  public final GtButton update;

  @NonNull
  public final GtTextView updateVersion;

  private UpdateContentListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cover,
      @NonNull FrameLayout coverLayout, @NonNull GtTextView currentVersion,
      @NonNull View progressBarBg, @NonNull CircleProgressView progressDownload,
      @NonNull GtTextView title, @NonNull GtButton update, @NonNull GtTextView updateVersion) {
    this.rootView = rootView;
    this.cover = cover;
    this.coverLayout = coverLayout;
    this.currentVersion = currentVersion;
    this.progressBarBg = progressBarBg;
    this.progressDownload = progressDownload;
    this.title = title;
    this.update = update;
    this.updateVersion = updateVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateContentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateContentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching; the parent only supplies layout params for the root. With
    // attachToParent true, a null parent fails in addView.
    View root = inflater.inflate(R.layout.update_content_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateContentListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is written before every lookup, so after a break it holds the id that was not found. With
    // eight lookups, only the first absent view in this order is reported, even if several are
    // missing.
    missingId: {
      id = R.id.cover;
      ImageView cover = rootView.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.cover_layout;
      FrameLayout coverLayout = rootView.findViewById(id);
      if (coverLayout == null) {
        break missingId;
      }

      id = R.id.current_version;
      GtTextView currentVersion = rootView.findViewById(id);
      if (currentVersion == null) {
        break missingId;
      }

      // This lookup accepts any View subclass. Only a missing id, not a wrong type, can stop here.
      id = R.id.progressBarBg;
      View progressBarBg = rootView.findViewById(id);
      if (progressBarBg == null) {
        break missingId;
      }

      id = R.id.progressDownload;
      CircleProgressView progressDownload = rootView.findViewById(id);
      if (progressDownload == null) {
        break missingId;
      }

      id = R.id.title;
      GtTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update;
      GtButton update = rootView.findViewById(id);
      if (update == null) {
        break missingId;
      }

      id = R.id.update_version;
      GtTextView updateVersion = rootView.findViewById(id);
      if (updateVersion == null) {
        break missingId;
      }

      // All eight children were found. This cast now requires the inflated root to be a
      // ConstraintLayout, otherwise it throws ClassCastException.
      return new UpdateContentListItemBinding((ConstraintLayout) rootView, cover, coverLayout,
          currentVersion, progressBarBg, progressDownload, title, update, updateVersion);
    }
    // getResourceName converts the int id to its resource name. The message then ends with that
    // name after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
