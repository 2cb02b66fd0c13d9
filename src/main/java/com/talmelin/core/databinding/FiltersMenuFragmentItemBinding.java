/*
 * Binds one filters-menu item layout, rooted in a RelativeLayout, to typed references for an arrow
 * image, two text views and an inner RelativeLayout. bind resolves the four IDs in order and
 * throws a NullPointerException naming the first absent one, so the constructor always gets four
 * non-null views.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class FiltersMenuFragmentItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrowImageView;

  @NonNull
  public final TextView content;

  /**
   * A TextView bound from R.id.id; the field holds the view, not a numeric resource ID.
   */
  @NonNull
  public final TextView id;

  @NonNull
  public final RelativeLayout mainRelativeLayoutShape;

  private FiltersMenuFragmentItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView arrowImageView, @NonNull TextView content, @NonNull TextView id,
      @NonNull RelativeLayout mainRelativeLayoutShape) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.content = content;
    this.id = id;
    this.mainRelativeLayoutShape = mainRelativeLayoutShape;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersMenuFragmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersMenuFragmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filters_menu_fragment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersMenuFragmentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.arrowImageView;
      ImageView arrowImageView = rootView.findViewById(id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      // The local int id already holds the ID being looked up, so the view found goes into idView
      // to avoid clashing with it. That view is then passed on as the id field.
      id = R.id.id;
      TextView idView = rootView.findViewById(id);
      if (idView == null) {
        break missingId;
      }

      id = R.id.mainRelativeLayoutShape;
      RelativeLayout mainRelativeLayoutShape = rootView.findViewById(id);
      if (mainRelativeLayoutShape == null) {
        break missingId;
      }

      return new FiltersMenuFragmentItemBinding((RelativeLayout) rootView, arrowImageView, content,
          idView, mainRelativeLayoutShape);
    }
    // With arrowImageView and content found but the id view missing, this names R.id.id, and
    // mainRelativeLayoutShape is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
