/*
 * Binds the language_list_item layout, a LinearLayout row with an ImageView named check, a
 * CircleImageView flag and two TextViews. bind resolves the four children in a fixed order and
 * builds the binding only if all of them exist; otherwise it throws a NullPointerException naming
 * the first missing ID. inflate is a thin wrapper that inflates and then binds.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class LanguageListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView check;

  @NonNull
  public final CircleImageView flag;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView labelCurrent;

  private LanguageListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView check,
      @NonNull CircleImageView flag, @NonNull TextView label, @NonNull TextView labelCurrent) {
    this.rootView = rootView;
    this.check = check;
    this.flag = flag;
    this.label = label;
    this.labelCurrent = labelCurrent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here, so the returned view is the row root that bind expects. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.language_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageListItemBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.check;
      ImageView check = rootView.findViewById(id);
      if (check == null) {
        break missingId;
      }

      id = R.id.flag;
      // flag must be a CircleImageView or a subclass of it; any other view with this ID fails the
      // implicit cast with ClassCastException.
      CircleImageView flag = rootView.findViewById(id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = R.id.labelCurrent;
      TextView labelCurrent = rootView.findViewById(id);
      if (labelCurrent == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported ahead of
      // a wrong root type.
      return new LanguageListItemBinding((LinearLayout) rootView, check, flag, label, labelCurrent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
