/*
 * Binds the language_spinner_item layout, a LinearLayout whose single required child is the
 * TextView label. inflate creates the view and passes it to bind, which returns the binding or
 * throws if label is absent.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class LanguageSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView label;

  private LanguageSpinnerItemBinding(@NonNull LinearLayout rootView, @NonNull TextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.language_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageSpinnerItemBinding bind(@NonNull View rootView) {
    // Look up the required view; if missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.label;
      // The search covers rootView's tree at any depth. A view with this ID that is not a TextView
      // fails the cast.
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      return new LanguageSpinnerItemBinding((LinearLayout) rootView, label);
    }
    // This line is reached only through the break above, with id equal to R.id.label, so the
    // message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
