/*
 * Binds the shelf content layout. inflate builds R.layout.shelf_content_fragment and bind finds
 * the AutoFitGridRecyclerView and the no-content text by id. The root FrameLayout is then exposed
 * both through getRoot and as shelfContentMainLayout. A missing child ends binding with a
 * NullPointerException that names its id.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.AutoFitGridRecyclerView;

public final class ShelfContentFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AutoFitGridRecyclerView listBooks;

  @NonNull
  public final TextView noContent;

  /**
   * The same object that getRoot returns. It is assigned from the root rather than looked up, so
   * it is never reported missing.
   */
  @NonNull
  public final FrameLayout shelfContentMainLayout;

  private ShelfContentFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull AutoFitGridRecyclerView listBooks, @NonNull TextView noContent,
      @NonNull FrameLayout shelfContentMainLayout) {
    this.rootView = rootView;
    this.listBooks = listBooks;
    this.noContent = noContent;
    this.shelfContentMainLayout = shelfContentMainLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShelfContentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShelfContentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's own root. The optional addView
    // attaches it afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.shelf_content_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShelfContentFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids here mix camelCase and underscores. The R field names must match the ids in the
      // layout exactly, so renaming one side alone breaks this lookup.
      id = R.id.listBooks;
      AutoFitGridRecyclerView listBooks = rootView.findViewById(id);
      if (listBooks == null) {
        break missingId;
      }

      id = R.id.no_content;
      TextView noContent = rootView.findViewById(id);
      if (noContent == null) {
        break missingId;
      }

      // The cast happens only after both lookups succeed. So a missing child is reported before a
      // wrong root type would throw ClassCastException.
      FrameLayout shelfContentMainLayout = (FrameLayout) rootView;

      return new ShelfContentFragmentBinding((FrameLayout) rootView, listBooks, noContent,
          shelfContentMainLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
