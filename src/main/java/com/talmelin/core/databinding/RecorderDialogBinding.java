/*
 * Binds the recorder_dialog layout to five required views: three TextViews for cancelling and
 * saving the recording and the subtitle, a TextView title, and an AudioPlayerControl. inflate
 * produces the tree and passes it to bind. bind searches by ID in a fixed order and either builds
 * the binding or throws with the first missing ID's name.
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
import com.talmelin.core.utils.audiolib.AudioPlayerControl;

public final class RecorderDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelRecord;

  /**
   * Typed as AudioPlayerControl, so the view carrying the playerControl ID must be that class or a
   * subclass.
   */
  @NonNull
  public final AudioPlayerControl playerControl;

  @NonNull
  public final TextView saveRecord;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Private; bind calls it only after all five lookups return non-null.
   */
  private RecorderDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelRecord,
      @NonNull AudioPlayerControl playerControl, @NonNull TextView saveRecord,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelRecord = cancelRecord;
    this.playerControl = playerControl;
    this.saveRecord = saveRecord;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecorderDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below so that inflate always returns the layout's own root,
    // never the parent.
    View root = inflater.inflate(R.layout.recorder_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecorderDialogBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // Example: if playerControl and title are both missing, the block exits at playerControl, the
    // second lookup, and title is never checked.
    missingId: {
      id = R.id.cancelRecord;
      TextView cancelRecord = rootView.findViewById(id);
      if (cancelRecord == null) {
        break missingId;
      }

      id = R.id.playerControl;
      // If the playerControl ID belongs to a view of another class, the generic findViewById
      // result fails its cast here with ClassCastException.
      AudioPlayerControl playerControl = rootView.findViewById(id);
      if (playerControl == null) {
        break missingId;
      }

      id = R.id.saveRecord;
      TextView saveRecord = rootView.findViewById(id);
      if (saveRecord == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new RecorderDialogBinding((LinearLayout) rootView, cancelRecord, playerControl,
          saveRecord, subtitle, title);
    }
    // Only a break reaches here, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
