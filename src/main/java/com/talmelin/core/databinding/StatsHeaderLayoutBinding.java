/*
 * Gives typed access to the views of the stats header layout. inflate builds the tree from
 * R.layout.stats_header_layout and hands its root to bind, which looks up twenty-eight child views
 * by ID and stores them in final fields on a new instance. Lookups run in a fixed order inside a
 * labeled block, and the first ID that findViewById cannot resolve ends the block and becomes a
 * NullPointerException naming that resource. An instance therefore exists only when every view was
 * found and the root is a LinearLayout. Instances share no state; each holds references into the
 * one view tree it was built from.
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
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

/**
 * The constructor is private, so callers obtain instances only from inflate or bind and then reach
 * the header's child views through the public fields.
 */
public final class StatsHeaderLayoutBinding implements ViewBinding {
  /**
   * The exact view bind received, handed back by getRoot; its type is fixed to LinearLayout by the
   * cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field name is its view ID in camel case (stats_avatar_image_view here), and each holds
   * the view bind found under that ID.
   */
  @NonNull
  public final ImageView statsAvatarImageView;

  @NonNull
  public final LinearLayout statsAvatarLayout;

  @NonNull
  public final TextView statsAvatarTextView;

  @NonNull
  public final ImageView statsBookmarkImageView;

  @NonNull
  public final RelativeLayout statsBookmarkLayout;

  @NonNull
  public final TextView statsBookmarkTextView;

  @NonNull
  public final LinearLayout statsCellAllReadingTimeLayout;

  /**
   * Result and unit are separate TextViews, so a number and its unit label are set through two
   * different fields.
   */
  @NonNull
  public final TextView statsCellModAvgResultView;

  @NonNull
  public final TextView statsCellModAvgUnitView;

  @NonNull
  public final TextView statsCellModOpenedResultView;

  @NonNull
  public final TextView statsCellModOpenedUnitView;

  @NonNull
  public final LinearLayout statsCellModulesAvgResultsLayout;

  @NonNull
  public final LinearLayout statsCellModulesOpenedLayout;

  @NonNull
  public final TextView statsCellTrResultView;

  @NonNull
  public final TextView statsCellTrUnitView;

  @NonNull
  public final LinearLayout statsContentLayout;

  @NonNull
  public final ImageView statsHeaderBackgroundImage;

  @NonNull
  public final LinearLayout statsHeaderContentLayout;

  @NonNull
  public final RelativeLayout statsHeaderLayout;

  @NonNull
  public final ImageView statsHighlightImageView;

  @NonNull
  public final RelativeLayout statsHighlightLayout;

  @NonNull
  public final TextView statsHighlightTextView;

  @NonNull
  public final ImageView statsNoteImageView;

  @NonNull
  public final RelativeLayout statsNoteLayout;

  @NonNull
  public final TextView statsNoteTextView;

  @NonNull
  public final LinearLayout statsUserInputsLayout;

  @NonNull
  public final TextView statsUserProfileShortcut;

  @NonNull
  public final TextView tvContentStats;

  /**
   * Receives views that bind has already null-checked one by one; it runs no checks of its own, so
   * its non-null guarantee rests entirely on bind.
   */
  private StatsHeaderLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView statsAvatarImageView,
      @NonNull LinearLayout statsAvatarLayout, @NonNull TextView statsAvatarTextView,
      @NonNull ImageView statsBookmarkImageView, @NonNull RelativeLayout statsBookmarkLayout,
      @NonNull TextView statsBookmarkTextView, @NonNull LinearLayout statsCellAllReadingTimeLayout,
      @NonNull TextView statsCellModAvgResultView, @NonNull TextView statsCellModAvgUnitView,
      @NonNull TextView statsCellModOpenedResultView, @NonNull TextView statsCellModOpenedUnitView,
      @NonNull LinearLayout statsCellModulesAvgResultsLayout,
      @NonNull LinearLayout statsCellModulesOpenedLayout, @NonNull TextView statsCellTrResultView,
      @NonNull TextView statsCellTrUnitView, @NonNull LinearLayout statsContentLayout,
      @NonNull ImageView statsHeaderBackgroundImage, @NonNull LinearLayout statsHeaderContentLayout,
      @NonNull RelativeLayout statsHeaderLayout, @NonNull ImageView statsHighlightImageView,
      @NonNull RelativeLayout statsHighlightLayout, @NonNull TextView statsHighlightTextView,
      @NonNull ImageView statsNoteImageView, @NonNull RelativeLayout statsNoteLayout,
      @NonNull TextView statsNoteTextView, @NonNull LinearLayout statsUserInputsLayout,
      @NonNull TextView statsUserProfileShortcut, @NonNull TextView tvContentStats) {
    // Plain assignments into final fields, so a binding cannot be re-pointed at another tree once
    // built.
    this.rootView = rootView;
    this.statsAvatarImageView = statsAvatarImageView;
    this.statsAvatarLayout = statsAvatarLayout;
    this.statsAvatarTextView = statsAvatarTextView;
    this.statsBookmarkImageView = statsBookmarkImageView;
    this.statsBookmarkLayout = statsBookmarkLayout;
    this.statsBookmarkTextView = statsBookmarkTextView;
    this.statsCellAllReadingTimeLayout = statsCellAllReadingTimeLayout;
    this.statsCellModAvgResultView = statsCellModAvgResultView;
    this.statsCellModAvgUnitView = statsCellModAvgUnitView;
    this.statsCellModOpenedResultView = statsCellModOpenedResultView;
    this.statsCellModOpenedUnitView = statsCellModOpenedUnitView;
    this.statsCellModulesAvgResultsLayout = statsCellModulesAvgResultsLayout;
    this.statsCellModulesOpenedLayout = statsCellModulesOpenedLayout;
    this.statsCellTrResultView = statsCellTrResultView;
    this.statsCellTrUnitView = statsCellTrUnitView;
    this.statsContentLayout = statsContentLayout;
    this.statsHeaderBackgroundImage = statsHeaderBackgroundImage;
    this.statsHeaderContentLayout = statsHeaderContentLayout;
    this.statsHeaderLayout = statsHeaderLayout;
    this.statsHighlightImageView = statsHighlightImageView;
    this.statsHighlightLayout = statsHighlightLayout;
    this.statsHighlightTextView = statsHighlightTextView;
    this.statsNoteImageView = statsNoteImageView;
    this.statsNoteLayout = statsNoteLayout;
    this.statsNoteTextView = statsNoteTextView;
    this.statsUserInputsLayout = statsUserInputsLayout;
    this.statsUserProfileShortcut = statsUserProfileShortcut;
    this.tvContentStats = tvContentStats;
  }

  /**
   * Satisfies ViewBinding by returning the root given to bind, so the binding and the hierarchy it
   * indexes share one root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching: the root's layout_ attributes get no parent to apply
   * them, and the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static StatsHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params for the inflated root here; whether the root is attached is
   * decided by attachToParent alone.
   */
  @NonNull
  public static StatsHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, which is
    // the view bind must cast and search.
    View root = inflater.inflate(R.layout.stats_header_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // the root is added before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view inflated by any means, as long as it is a LinearLayout and its subtree holds
   * every required ID; findViewById also checks the root view itself.
   */
  @NonNull
  public static StatsHeaderLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // Each step sets id before the lookup; a null result breaks out, skipping the constructor and
    // reaching the throw below, while full success leaves the block through its return.
    missingId: {
      // Order only decides which ID gets reported: if both stats_avatar_image_view and
      // tv_content_stats were missing, the message names stats_avatar_image_view, since lookups
      // stop at the first miss.
      id = R.id.stats_avatar_image_view;
      ImageView statsAvatarImageView = rootView.findViewById(id);
      if (statsAvatarImageView == null) {
        break missingId;
      }

      id = R.id.stats_avatar_layout;
      LinearLayout statsAvatarLayout = rootView.findViewById(id);
      if (statsAvatarLayout == null) {
        break missingId;
      }

      id = R.id.stats_avatar_text_view;
      TextView statsAvatarTextView = rootView.findViewById(id);
      if (statsAvatarTextView == null) {
        break missingId;
      }

      id = R.id.stats_bookmark_image_view;
      ImageView statsBookmarkImageView = rootView.findViewById(id);
      if (statsBookmarkImageView == null) {
        break missingId;
      }

      id = R.id.stats_bookmark_layout;
      RelativeLayout statsBookmarkLayout = rootView.findViewById(id);
      if (statsBookmarkLayout == null) {
        break missingId;
      }

      id = R.id.stats_bookmark_text_view;
      TextView statsBookmarkTextView = rootView.findViewById(id);
      if (statsBookmarkTextView == null) {
        break missingId;
      }

      id = R.id.stats_cell_all_reading_time_layout;
      LinearLayout statsCellAllReadingTimeLayout = rootView.findViewById(id);
      if (statsCellAllReadingTimeLayout == null) {
        break missingId;
      }

      id = R.id.stats_cell_mod_avg_result_view;
      TextView statsCellModAvgResultView = rootView.findViewById(id);
      if (statsCellModAvgResultView == null) {
        break missingId;
      }

      id = R.id.stats_cell_mod_avg_unit_view;
      TextView statsCellModAvgUnitView = rootView.findViewById(id);
      if (statsCellModAvgUnitView == null) {
        break missingId;
      }

      id = R.id.stats_cell_mod_opened_result_view;
      TextView statsCellModOpenedResultView = rootView.findViewById(id);
      if (statsCellModOpenedResultView == null) {
        break missingId;
      }

      id = R.id.stats_cell_mod_opened_unit_view;
      TextView statsCellModOpenedUnitView = rootView.findViewById(id);
      if (statsCellModOpenedUnitView == null) {
        break missingId;
      }

      id = R.id.stats_cell_modules_avg_results_layout;
      LinearLayout statsCellModulesAvgResultsLayout = rootView.findViewById(id);
      if (statsCellModulesAvgResultsLayout == null) {
        break missingId;
      }

      id = R.id.stats_cell_modules_opened_layout;
      LinearLayout statsCellModulesOpenedLayout = rootView.findViewById(id);
      if (statsCellModulesOpenedLayout == null) {
        break missingId;
      }

      id = R.id.stats_cell_tr_result_view;
      TextView statsCellTrResultView = rootView.findViewById(id);
      if (statsCellTrResultView == null) {
        break missingId;
      }

      id = R.id.stats_cell_tr_unit_view;
      TextView statsCellTrUnitView = rootView.findViewById(id);
      if (statsCellTrUnitView == null) {
        break missingId;
      }

      id = R.id.stats_content_layout;
      LinearLayout statsContentLayout = rootView.findViewById(id);
      if (statsContentLayout == null) {
        break missingId;
      }

      id = R.id.stats_header_background_image;
      ImageView statsHeaderBackgroundImage = rootView.findViewById(id);
      if (statsHeaderBackgroundImage == null) {
        break missingId;
      }

      id = R.id.stats_header_content_layout;
      LinearLayout statsHeaderContentLayout = rootView.findViewById(id);
      if (statsHeaderContentLayout == null) {
        break missingId;
      }

      id = R.id.stats_header_layout;
      RelativeLayout statsHeaderLayout = rootView.findViewById(id);
      if (statsHeaderLayout == null) {
        break missingId;
      }

      id = R.id.stats_highlight_image_view;
      ImageView statsHighlightImageView = rootView.findViewById(id);
      if (statsHighlightImageView == null) {
        break missingId;
      }

      id = R.id.stats_highlight_layout;
      RelativeLayout statsHighlightLayout = rootView.findViewById(id);
      if (statsHighlightLayout == null) {
        break missingId;
      }

      id = R.id.stats_highlight_text_view;
      TextView statsHighlightTextView = rootView.findViewById(id);
      if (statsHighlightTextView == null) {
        break missingId;
      }

      id = R.id.stats_note_image_view;
      ImageView statsNoteImageView = rootView.findViewById(id);
      if (statsNoteImageView == null) {
        break missingId;
      }

      id = R.id.stats_note_layout;
      RelativeLayout statsNoteLayout = rootView.findViewById(id);
      if (statsNoteLayout == null) {
        break missingId;
      }

      id = R.id.stats_note_text_view;
      TextView statsNoteTextView = rootView.findViewById(id);
      if (statsNoteTextView == null) {
        break missingId;
      }

      id = R.id.stats_user_inputs_layout;
      LinearLayout statsUserInputsLayout = rootView.findViewById(id);
      if (statsUserInputsLayout == null) {
        break missingId;
      }

      id = R.id.stats_user_profile_shortcut;
      TextView statsUserProfileShortcut = rootView.findViewById(id);
      if (statsUserProfileShortcut == null) {
        break missingId;
      }

      id = R.id.tv_content_stats;
      TextView tvContentStats = rootView.findViewById(id);
      if (tvContentStats == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even after every
      // lookup succeeded. Arguments follow the constructor's alphabetical field order, and many
      // neighbours share a type (TextView, LinearLayout), so two swapped arguments would still
      // compile.
      return new StatsHeaderLayoutBinding((LinearLayout) rootView, statsAvatarImageView,
          statsAvatarLayout, statsAvatarTextView, statsBookmarkImageView, statsBookmarkLayout,
          statsBookmarkTextView, statsCellAllReadingTimeLayout, statsCellModAvgResultView,
          statsCellModAvgUnitView, statsCellModOpenedResultView, statsCellModOpenedUnitView,
          statsCellModulesAvgResultsLayout, statsCellModulesOpenedLayout, statsCellTrResultView,
          statsCellTrUnitView, statsContentLayout, statsHeaderBackgroundImage,
          statsHeaderContentLayout, statsHeaderLayout, statsHighlightImageView, statsHighlightLayout,
          statsHighlightTextView, statsNoteImageView, statsNoteLayout, statsNoteTextView,
          statsUserInputsLayout, statsUserProfileShortcut, tvContentStats);
    }
    // Reached only after a break; getResourceName turns the numeric ID into its package:type/entry
    // name, so a miss on R.id.stats_note_layout gives a name ending in :id/stats_note_layout.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception tells the caller the layout lacks a required ID; concat appends the resource
    // name straight after the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
