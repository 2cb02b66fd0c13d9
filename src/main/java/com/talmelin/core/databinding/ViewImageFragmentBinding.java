/*
 * Wraps the view_image_fragment layout: a RelativeLayout root holding an ImageView and a WebView.
 * Both inflate methods inflate the layout and delegate to bind. bind looks up the two children by
 * id, builds the instance only if both exist, and otherwise throws, naming the first missing id.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class ViewImageFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView externalLinkCloseView;

  @NonNull
  public final WebView externalLinkWebView;

  private ViewImageFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView externalLinkCloseView, @NonNull WebView externalLinkWebView) {
    this.rootView = rootView;
    this.externalLinkCloseView = externalLinkCloseView;
    this.externalLinkWebView = externalLinkWebView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewImageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToRoot is false and attaching happens below
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.view_image_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewImageFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.external_link_close_view;
      // The close view is looked up first, so when both children are missing the error names
      // external_link_close_view.
      ImageView externalLinkCloseView = (ImageView) rootView.findViewById(id);
      if (externalLinkCloseView == null) {
        break missingId;
      }

      id = R.id.external_link_web_view;
      // The cast runs before the null check, so a view with this id that is not a WebView throws
      // ClassCastException rather than the missing-view error.
      WebView externalLinkWebView = (WebView) rootView.findViewById(id);
      if (externalLinkWebView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must be a RelativeLayout for this cast
      // to pass.
      return new ViewImageFragmentBinding((RelativeLayout) rootView, externalLinkCloseView,
          externalLinkWebView);
    }
    // Example: if only the close view exists, id is left at R.id.external_link_web_view and its
    // full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
