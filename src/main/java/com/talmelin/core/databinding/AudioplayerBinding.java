/*
 * Binds the audioplayer layout: a LinearLayout root holding an AudioSeekBar, six ImageButtons, a
 * LinearLayout and three TextViews. The inflate overloads inflate the layout and delegate to bind,
 * which can also be given a root inflated elsewhere. bind resolves the eleven children one by one
 * in alphabetical order of field name and builds the binding only when every one is present, so
 * the public fields are never null on an instance.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;
import com.talmelin.core.utils.audiolib.AudioSeekBar;

public final class AudioplayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AudioSeekBar, so the view with ID audioSeekBar must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AudioSeekBar audioSeekBar;

  @NonNull
  public final ImageButton btCuePoints;

  @NonNull
  public final ImageButton btDelete;

  @NonNull
  public final ImageButton btPlay;

  @NonNull
  public final ImageButton btRecord;

  @NonNull
  public final ImageButton btSpeedDown;

  @NonNull
  public final ImageButton btSpeedUp;

  @NonNull
  public final LinearLayout changeSpeed;

  @NonNull
  public final TextView textEndTime;

  @NonNull
  public final TextView textSpeed;

  @NonNull
  public final TextView textTime;

  /**
   * Twelve parameters, six of them ImageButtons; the call in bind must pass them in this exact
   * order, since a swap between buttons would compile and quietly wire the wrong views to the
   * fields.
   */
  private AudioplayerBinding(@NonNull LinearLayout rootView, @NonNull AudioSeekBar audioSeekBar,
      @NonNull ImageButton btCuePoints, @NonNull ImageButton btDelete, @NonNull ImageButton btPlay,
      @NonNull ImageButton btRecord, @NonNull ImageButton btSpeedDown,
      @NonNull ImageButton btSpeedUp, @NonNull LinearLayout changeSpeed,
      @NonNull TextView textEndTime, @NonNull TextView textSpeed, @NonNull TextView textTime) {
    this.rootView = rootView;
    this.audioSeekBar = audioSeekBar;
    this.btCuePoints = btCuePoints;
    this.btDelete = btDelete;
    this.btPlay = btPlay;
    this.btRecord = btRecord;
    this.btSpeedDown = btSpeedDown;
    this.btSpeedUp = btSpeedUp;
    this.changeSpeed = changeSpeed;
    this.textEndTime = textEndTime;
    this.textSpeed = textSpeed;
    this.textTime = textTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returned as LinearLayout, narrowing ViewBinding's View, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static AudioplayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attachToRoot false, so the root gets layout params from parent
    // but is itself returned for bind to search.
    View root = inflater.inflate(R.layout.audioplayer, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioplayerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A single break from any failed lookup lands after this block with id set to that lookup's
    // constant.
    missingId: {
      id = R.id.audioSeekBar;
      AudioSeekBar audioSeekBar = rootView.findViewById(id);
      if (audioSeekBar == null) {
        break missingId;
      }

      id = R.id.btCuePoints;
      ImageButton btCuePoints = rootView.findViewById(id);
      if (btCuePoints == null) {
        break missingId;
      }

      id = R.id.btDelete;
      ImageButton btDelete = rootView.findViewById(id);
      if (btDelete == null) {
        break missingId;
      }

      id = R.id.btPlay;
      ImageButton btPlay = rootView.findViewById(id);
      if (btPlay == null) {
        break missingId;
      }

      id = R.id.btRecord;
      ImageButton btRecord = rootView.findViewById(id);
      if (btRecord == null) {
        break missingId;
      }

      id = R.id.btSpeedDown;
      ImageButton btSpeedDown = rootView.findViewById(id);
      if (btSpeedDown == null) {
        break missingId;
      }

      id = R.id.btSpeedUp;
      ImageButton btSpeedUp = rootView.findViewById(id);
      if (btSpeedUp == null) {
        break missingId;
      }

      id = R.id.changeSpeed;
      LinearLayout changeSpeed = rootView.findViewById(id);
      if (changeSpeed == null) {
        break missingId;
      }

      id = R.id.textEndTime;
      TextView textEndTime = rootView.findViewById(id);
      if (textEndTime == null) {
        break missingId;
      }

      id = R.id.textSpeed;
      TextView textSpeed = rootView.findViewById(id);
      if (textSpeed == null) {
        break missingId;
      }

      id = R.id.textTime;
      TextView textTime = rootView.findViewById(id);
      if (textTime == null) {
        break missingId;
      }

      // Reached only after all eleven checks pass; the root is cast, not found by ID, so a root
      // that is not a LinearLayout throws ClassCastException here.
      return new AudioplayerBinding((LinearLayout) rootView, audioSeekBar, btCuePoints, btDelete,
          btPlay, btRecord, btSpeedDown, btSpeedUp, changeSpeed, textEndTime, textSpeed, textTime);
    }
    // If btPlay and textTime were both absent, the break at btPlay comes first and only its
    // resource name, ending in id/btPlay, is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
