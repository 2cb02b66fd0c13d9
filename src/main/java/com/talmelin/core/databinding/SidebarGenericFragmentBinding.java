/*
 * Wraps the sidebar_generic_fragment layout, whose LinearLayout root contains text views, image
 * views, nested layouts and a RecyclerView, and exposes them as typed final fields. inflate
 * inflates the layout, optionally adds it to a parent, and then calls bind. bind resolves ten
 * descendant views by id in a fixed order, throws on the first one that is absent, and otherwise
 * builds the instance through the private constructor. sidebarLayout and getRoot both yield the
 * root LinearLayout itself.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class SidebarGenericFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout coverContainer;

  @NonNull
  public final LinearLayout genericItem;

  @NonNull
  public final TextView itemBackTitle;

  @NonNull
  public final ImageView itemHome;

  @NonNull
  public final ImageView sidebarBackgroundCover;

  @NonNull
  public final ImageView sidebarCover;

  @NonNull
  public final RelativeLayout sidebarHeader;

  /**
   * Same object as the root; bind casts the root view instead of looking this one up by id.
   */
  @NonNull
  public final LinearLayout sidebarLayout;

  /**
   * Found by id under the root like the other children; bind only finds it and sets no adapter or
   * layout manager on it.
   */
  @NonNull
  public final RecyclerView sidebarRecyclerView;

  @NonNull
  public final TextView sidebarTitleView;

  @NonNull
  public final LinearLayout sidebarTopBackButton;

  private SidebarGenericFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout coverContainer, @NonNull LinearLayout genericItem,
      @NonNull TextView itemBackTitle, @NonNull ImageView itemHome,
      @NonNull ImageView sidebarBackgroundCover, @NonNull ImageView sidebarCover,
      @NonNull RelativeLayout sidebarHeader, @NonNull LinearLayout sidebarLayout,
      @NonNull RecyclerView sidebarRecyclerView, @NonNull TextView sidebarTitleView,
      @NonNull LinearLayout sidebarTopBackButton) {
    this.rootView = rootView;
    this.coverContainer = coverContainer;
    this.genericItem = genericItem;
    this.itemBackTitle = itemBackTitle;
    this.itemHome = itemHome;
    this.sidebarBackgroundCover = sidebarBackgroundCover;
    this.sidebarCover = sidebarCover;
    this.sidebarHeader = sidebarHeader;
    this.sidebarLayout = sidebarLayout;
    this.sidebarRecyclerView = sidebarRecyclerView;
    this.sidebarTitleView = sidebarTitleView;
    this.sidebarTopBackButton = sidebarTopBackButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SidebarGenericFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the returned root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SidebarGenericFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params for the root, while attaching is left
    // to the explicit addView below.
    View root = inflater.inflate(R.layout.sidebar_generic_fragment, parent, false);
    // When this flag is true, parent must be non-null, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SidebarGenericFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Trace: if item_home is missing, the three lookups before it pass, id is set to
    // R.id.item_home, and the break skips the remaining lookups and the constructor.
    missingId: {
      id = R.id.cover_container;
      LinearLayout coverContainer = rootView.findViewById(id);
      if (coverContainer == null) {
        break missingId;
      }

      id = R.id.generic_item;
      LinearLayout genericItem = rootView.findViewById(id);
      if (genericItem == null) {
        break missingId;
      }

      id = R.id.item_back_title;
      TextView itemBackTitle = rootView.findViewById(id);
      if (itemBackTitle == null) {
        break missingId;
      }

      id = R.id.item_home;
      ImageView itemHome = rootView.findViewById(id);
      if (itemHome == null) {
        break missingId;
      }

      id = R.id.sidebar_background_cover;
      ImageView sidebarBackgroundCover = rootView.findViewById(id);
      if (sidebarBackgroundCover == null) {
        break missingId;
      }

      id = R.id.sidebar_cover;
      ImageView sidebarCover = rootView.findViewById(id);
      if (sidebarCover == null) {
        break missingId;
      }

      id = R.id.sidebar_header;
      RelativeLayout sidebarHeader = rootView.findViewById(id);
      if (sidebarHeader == null) {
        break missingId;
      }

      // The cast comes after sidebar_header is checked, so a missing header is still reported by
      // id; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout sidebarLayout = (LinearLayout) rootView;

      id = R.id.sidebar_recycler_view;
      RecyclerView sidebarRecyclerView = rootView.findViewById(id);
      if (sidebarRecyclerView == null) {
        break missingId;
      }

      id = R.id.sidebar_title_view;
      TextView sidebarTitleView = rootView.findViewById(id);
      if (sidebarTitleView == null) {
        break missingId;
      }

      id = R.id.sidebar_top_back_button;
      LinearLayout sidebarTopBackButton = rootView.findViewById(id);
      if (sidebarTopBackButton == null) {
        break missingId;
      }

      // Reached only after all ten findViewById calls returned views.
      return new SidebarGenericFragmentBinding((LinearLayout) rootView, coverContainer, genericItem,
          itemBackTitle, itemHome, sidebarBackgroundCover, sidebarCover, sidebarHeader,
          sidebarLayout, sidebarRecyclerView, sidebarTitleView, sidebarTopBackButton);
    }
    // Converts the id left by the break into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
