/*
 * Binds the book_menu layout: a ConstraintLayout root and ten required children, found once and
 * kept as final fields. The inflate overloads inflate R.layout.book_menu and hand the result to
 * bind. bind checks each child in a fixed order and either returns a complete binding or throws,
 * naming the first child it could not find. Instances exist only through bind, since the
 * constructor is private.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.ui.widgets.GtUI.GtButton;

public final class BookMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed GtButton, so the lookup cast in bind requires the layout's action view to be that class
   * or a subclass.
   */
  @NonNull
  public final GtButton action;

  @NonNull
  public final TextView author;

  @NonNull
  public final CardView cardViewCover;

  @NonNull
  public final ImageView cover;

  /**
   * A TextView here, while book_item binds a view with the same id as an ImageView. Lookups search
   * only within this root, so the shared id name does not clash.
   */
  @NonNull
  public final TextView download;

  @NonNull
  public final TextView favorite;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final TextView infos;

  @NonNull
  public final LinearLayout separator;

  @NonNull
  public final TextView title;

  private BookMenuBinding(@NonNull ConstraintLayout rootView, @NonNull GtButton action,
      @NonNull TextView author, @NonNull CardView cardViewCover, @NonNull ImageView cover,
      @NonNull TextView download, @NonNull TextView favorite, @NonNull ConstraintLayout header,
      @NonNull TextView infos, @NonNull LinearLayout separator, @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.author = author;
    this.cardViewCover = cardViewCover;
    this.cover = cover;
    this.download = download;
    this.favorite = favorite;
    this.header = header;
    this.infos = infos;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Same object that was passed to bind, already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static BookMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params. The caller is responsible for adding
    // getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. parent, when given, only supplies layout params, and attachment
    // happens in the next step.
    View root = inflater.inflate(R.layout.book_menu, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookMenuBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // Order matters for error reporting. If both author and title are missing, only author is
      // named because its check breaks out first.
      id = R.id.action;
      GtButton action = (GtButton) rootView.findViewById(id);
      if (action == null) {
        break missingId;
      }

      id = R.id.author;
      TextView author = (TextView) rootView.findViewById(id);
      if (author == null) {
        break missingId;
      }

      id = R.id.cardViewCover;
      CardView cardViewCover = (CardView) rootView.findViewById(id);
      if (cardViewCover == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = (ImageView) rootView.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.download;
      TextView download = (TextView) rootView.findViewById(id);
      if (download == null) {
        break missingId;
      }

      id = R.id.favorite;
      TextView favorite = (TextView) rootView.findViewById(id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.infos;
      TextView infos = (TextView) rootView.findViewById(id);
      if (infos == null) {
        break missingId;
      }

      id = R.id.separator;
      LinearLayout separator = (LinearLayout) rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The ConstraintLayout cast of the root runs only after all ten lookups succeed, so a root
      // of the wrong class fails here with ClassCastException.
      return new BookMenuBinding((ConstraintLayout) rootView, action, author, cardViewCover, cover,
          download, favorite, header, infos, separator, title);
    }
    // id is the id of the lookup that broke out of the block. Every break follows an assignment to
    // id, so it is always set on this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
