/*
 * Binds the infos_activity layout: a FrameLayout root holding two RelativeLayouts and a WebView
 * named content. bind looks up the three children in order. It either returns a binding holding
 * all of them or throws, naming the first missing ID. inflate produces the tree and hands it to
 * bind.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class InfosActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout activityInfos;

  @NonNull
  public final WebView content;

  @NonNull
  public final RelativeLayout infosWrapper;

  private InfosActivityBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout activityInfos, @NonNull WebView content,
      @NonNull RelativeLayout infosWrapper) {
    this.rootView = rootView;
    this.activityInfos = activityInfos;
    this.content = content;
    this.infosWrapper = infosWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfosActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfosActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root rather than parent, which bind relies on.
    // Attachment is done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.infos_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfosActivityBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookup order decides which ID is reported when several are missing. If both activity_infos
      // and content are absent, only activity_infos is named.
      id = R.id.activity_infos;
      RelativeLayout activityInfos = rootView.findViewById(id);
      if (activityInfos == null) {
        break missingId;
      }

      id = R.id.content;
      WebView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.infosWrapper;
      RelativeLayout infosWrapper = rootView.findViewById(id);
      if (infosWrapper == null) {
        break missingId;
      }

      // The FrameLayout cast is checked only here, after all three children are found.
      return new InfosActivityBinding((FrameLayout) rootView, activityInfos, content,
          infosWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
