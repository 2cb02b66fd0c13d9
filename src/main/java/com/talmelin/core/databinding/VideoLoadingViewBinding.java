/*
 * Wraps the video_loading_view layout. The binding exposes only its RelativeLayout root and no
 * child views, so bind does no id lookups. Both inflate methods inflate the layout and pass the
 * root to bind.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class VideoLoadingViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private VideoLoadingViewBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false and attaching is done below, so attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.video_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLoadingViewBinding bind(@NonNull View rootView) {
    // With no children to look up, this check is the only validation. A non-null root of the wrong
    // class instead fails at the RelativeLayout cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new VideoLoadingViewBinding((RelativeLayout) rootView);
  }
}
