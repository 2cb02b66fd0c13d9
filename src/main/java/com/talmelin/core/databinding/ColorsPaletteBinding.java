/*
 * Binds the colors_palette layout: a LinearLayout root holding five required ImageViews, color1
 * through color5, kept as final fields. The inflate overloads inflate R.layout.colors_palette and
 * pass the root to bind. bind checks the five ids in numeric order and returns a complete binding,
 * or throws naming the first one that is missing.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class ColorsPaletteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * One of five slots with the same type. Each is bound by its own id, so their order in the
   * layout does not affect which field receives which view.
   */
  @NonNull
  public final ImageView color1;

  @NonNull
  public final ImageView color2;

  @NonNull
  public final ImageView color3;

  @NonNull
  public final ImageView color4;

  @NonNull
  public final ImageView color5;

  private ColorsPaletteBinding(@NonNull LinearLayout rootView, @NonNull ImageView color1,
      @NonNull ImageView color2, @NonNull ImageView color3, @NonNull ImageView color4,
      @NonNull ImageView color5) {
    this.rootView = rootView;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.color5 = color5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorsPaletteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorsPaletteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation. parent, when given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.colors_palette, parent, false);
    // With attachToParent true, a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorsPaletteBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // Checks go from color1 to color5. If color3 and color5 are both missing, the exception
      // names color3.
      id = R.id.color1;
      ImageView color1 = (ImageView) rootView.findViewById(id);
      if (color1 == null) {
        break missingId;
      }

      id = R.id.color2;
      ImageView color2 = (ImageView) rootView.findViewById(id);
      if (color2 == null) {
        break missingId;
      }

      id = R.id.color3;
      ImageView color3 = (ImageView) rootView.findViewById(id);
      if (color3 == null) {
        break missingId;
      }

      id = R.id.color4;
      ImageView color4 = (ImageView) rootView.findViewById(id);
      if (color4 == null) {
        break missingId;
      }

      id = R.id.color5;
      ImageView color5 = (ImageView) rootView.findViewById(id);
      if (color5 == null) {
        break missingId;
      }

      // The LinearLayout cast of the root runs only after all five lookups succeed.
      return new ColorsPaletteBinding((LinearLayout) rootView, color1, color2, color3, color4,
          color5);
    }
    // id still holds the id of the lookup that broke out, and getResourceName maps it to the name
    // shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
