/*
 * Gives typed access to one stats list item whose root is a CardView. inflate builds
 * R.layout.stats_recycler_item and passes the root to bind, which resolves thirteen child views by
 * ID in a fixed order and stores them in final fields. The first unresolved ID stops the lookups
 * and is reported by name in a NullPointerException, so a returned binding has every field set.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class StatsRecyclerItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to CardView, so a root of another class throws
   * ClassCastException after the lookups.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Keeps the spelling of its ID, R.id.dotMenu, which unlike the other IDs here is not snake_case.
   */
  @NonNull
  public final ImageView dotMenu;

  @NonNull
  public final ImageView ivBlurredCover;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvAverageScore;

  @NonNull
  public final TextView tvLastOpened;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvPagesRead;

  @NonNull
  public final TextView tvReadingTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleAverageScore;

  @NonNull
  public final TextView tvTitleLastOpened;

  @NonNull
  public final TextView tvTitlePagesRead;

  @NonNull
  public final TextView tvTitleSpent;

  /**
   * Called only from bind, with views that bind has already checked for null.
   */
  private StatsRecyclerItemBinding(@NonNull CardView rootView, @NonNull ImageView dotMenu,
      @NonNull ImageView ivBlurredCover, @NonNull ImageView ivCover,
      @NonNull TextView tvAverageScore, @NonNull TextView tvLastOpened, @NonNull TextView tvMode,
      @NonNull TextView tvPagesRead, @NonNull TextView tvReadingTime, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleAverageScore, @NonNull TextView tvTitleLastOpened,
      @NonNull TextView tvTitlePagesRead, @NonNull TextView tvTitleSpent) {
    this.rootView = rootView;
    this.dotMenu = dotMenu;
    this.ivBlurredCover = ivBlurredCover;
    this.ivCover = ivCover;
    this.tvAverageScore = tvAverageScore;
    this.tvLastOpened = tvLastOpened;
    this.tvMode = tvMode;
    this.tvPagesRead = tvPagesRead;
    this.tvReadingTime = tvReadingTime;
    this.tvTitle = tvTitle;
    this.tvTitleAverageScore = tvTitleAverageScore;
    this.tvTitleLastOpened = tvTitleLastOpened;
    this.tvTitlePagesRead = tvTitlePagesRead;
    this.tvTitleSpent = tvTitleSpent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsRecyclerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching; the caller must place
    // getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsRecyclerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params for the CardView's layout_ attributes; false
    // keeps inflate returning the item root rather than the parent.
    View root = inflater.inflate(R.layout.stats_recycler_item, parent, false);
    // parent must be non-null when this is true; the root is added before bind runs, so it stays
    // attached if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsRecyclerItemBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so that after a break it names the failed lookup.
    int id;
    missingId: {
      // The first miss breaks out, so with both dotMenu and tv_title_spent missing only dotMenu is
      // reported.
      id = R.id.dotMenu;
      ImageView dotMenu = rootView.findViewById(id);
      if (dotMenu == null) {
        break missingId;
      }

      id = R.id.iv_blurred_cover;
      ImageView ivBlurredCover = rootView.findViewById(id);
      if (ivBlurredCover == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tv_average_score;
      TextView tvAverageScore = rootView.findViewById(id);
      if (tvAverageScore == null) {
        break missingId;
      }

      id = R.id.tv_last_opened;
      TextView tvLastOpened = rootView.findViewById(id);
      if (tvLastOpened == null) {
        break missingId;
      }

      id = R.id.tv_mode;
      TextView tvMode = rootView.findViewById(id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tv_pages_read;
      TextView tvPagesRead = rootView.findViewById(id);
      if (tvPagesRead == null) {
        break missingId;
      }

      id = R.id.tv_reading_time;
      TextView tvReadingTime = rootView.findViewById(id);
      if (tvReadingTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_average_score;
      TextView tvTitleAverageScore = rootView.findViewById(id);
      if (tvTitleAverageScore == null) {
        break missingId;
      }

      id = R.id.tv_title_last_opened;
      TextView tvTitleLastOpened = rootView.findViewById(id);
      if (tvTitleLastOpened == null) {
        break missingId;
      }

      id = R.id.tv_title_pages_read;
      TextView tvTitlePagesRead = rootView.findViewById(id);
      if (tvTitlePagesRead == null) {
        break missingId;
      }

      id = R.id.tv_title_spent;
      TextView tvTitleSpent = rootView.findViewById(id);
      if (tvTitleSpent == null) {
        break missingId;
      }

      // Arguments must match the constructor's order; most are TextViews, so a swap between them
      // compiles without warning.
      return new StatsRecyclerItemBinding((CardView) rootView, dotMenu, ivBlurredCover, ivCover,
          tvAverageScore, tvLastOpened, tvMode, tvPagesRead, tvReadingTime, tvTitle,
          tvTitleAverageScore, tvTitleLastOpened, tvTitlePagesRead, tvTitleSpent);
    }
    // Converts the failed ID to its resource name, so a missing tv_mode gives a message ending in
    // :id/tv_mode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
