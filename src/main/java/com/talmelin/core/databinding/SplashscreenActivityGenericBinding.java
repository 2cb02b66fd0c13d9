/*
 * Wraps the splashscreen_activity_generic layout, a FrameLayout root containing two image views,
 * two text views and two nested layouts, one of them a PercentRelativeLayout. inflate inflates the
 * layout, optionally adds it to a parent, and calls bind. bind looks up six views by id in order
 * and throws NullPointerException naming the first one missing. Only after all six are found does
 * it cast the root and build the instance.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class SplashscreenActivityGenericBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView message;

  @NonNull
  public final RelativeLayout splashscreenContainer;

  @NonNull
  public final PercentRelativeLayout splashscreenWrapper;

  @NonNull
  public final TextView version;

  private SplashscreenActivityGenericBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ImageView logoImage, @NonNull TextView message,
      @NonNull RelativeLayout splashscreenContainer,
      @NonNull PercentRelativeLayout splashscreenWrapper, @NonNull TextView version) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.logoImage = logoImage;
    this.message = message;
    this.splashscreenContainer = splashscreenContainer;
    this.splashscreenWrapper = splashscreenWrapper;
    this.version = version;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashscreenActivityGenericBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashscreenActivityGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; parent only supplies layout params here.
    View root = inflater.inflate(R.layout.splashscreen_activity_generic, parent, false);
    // If this flag is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashscreenActivityGenericBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Trace: if splashscreenContainer is missing, backgroundImage, logoImage and message have
    // passed, id holds R.id.splashscreenContainer, and the break leads straight to the throw.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.splashscreenContainer;
      RelativeLayout splashscreenContainer = rootView.findViewById(id);
      if (splashscreenContainer == null) {
        break missingId;
      }

      id = R.id.splashscreenWrapper;
      PercentRelativeLayout splashscreenWrapper = rootView.findViewById(id);
      if (splashscreenWrapper == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = rootView.findViewById(id);
      if (version == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a FrameLayout throws ClassCastException
      // only after all six views have been found.
      return new SplashscreenActivityGenericBinding((FrameLayout) rootView, backgroundImage,
          logoImage, message, splashscreenContainer, splashscreenWrapper, version);
    }
    // getResourceName gives the id's full name, so the exception identifies the view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
