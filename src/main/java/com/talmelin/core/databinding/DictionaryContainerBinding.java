/*
 * Binds the dictionary container layout, rooted in a ConstraintLayout, to typed references for a
 * close button, a WebView, a progress layout and a title. bind resolves them in that order and
 * throws a NullPointerException naming the first ID that is absent, so a returned binding always
 * holds all four.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class DictionaryContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeDefinition;

  @NonNull
  public final WebView definition;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView title;

  private DictionaryContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeDefinition, @NonNull WebView definition,
      @NonNull LinearLayout progressLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.closeDefinition = closeDefinition;
    this.definition = definition;
    this.progressLayout = progressLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DictionaryContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false). Without a parent, the inflater applies none of the
    // root's layout attributes from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DictionaryContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dictionary_container, parent, false);
    // Attachment happens here rather than inside the inflater, so the value passed to bind is the
    // inflated root and not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DictionaryContainerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets four lookups share one error path. For example, if close_definition
    // and definition are found but progress_layout is missing, control breaks here with id equal
    // to R.id.progress_layout, and title is never looked up.
    missingId: {
      id = R.id.close_definition;
      ImageButton closeDefinition = rootView.findViewById(id);
      if (closeDefinition == null) {
        break missingId;
      }

      id = R.id.definition;
      WebView definition = rootView.findViewById(id);
      if (definition == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new DictionaryContainerBinding((ConstraintLayout) rootView, closeDefinition,
          definition, progressLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
