/*
 * Gives typed access to the nine views of the text-to-speech settings layout. inflate builds
 * R.layout.tts_settings_fragment and passes its root to bind, which looks up each view by ID in a
 * fixed order and stores it in a final field. The first ID not found ends the lookups and is
 * thrown as a NullPointerException carrying its resource name, so a returned binding has all nine
 * fields set.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

public final class TtsSettingsFragmentBinding implements ViewBinding {
  /**
   * The root given to bind, cast to LinearLayout there; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner ttsLanguages;

  @NonNull
  public final TextView ttsMsg;

  /**
   * Held as a LinearLayout, so the view under tts_separator must be a LinearLayout or the lookup
   * throws ClassCastException on assignment.
   */
  @NonNull
  public final LinearLayout ttsSeparator;

  @NonNull
  public final LinearLayout ttsSpeed;

  @NonNull
  public final ImageButton ttsSpeedDecrement;

  @NonNull
  public final ImageButton ttsSpeedIncrement;

  @NonNull
  public final SeekBar ttsSpeedSeekbar;

  @NonNull
  public final TextView ttsSpeedTitle;

  @NonNull
  public final TextView ttsTitle;

  private TtsSettingsFragmentBinding(@NonNull LinearLayout rootView, @NonNull Spinner ttsLanguages,
      @NonNull TextView ttsMsg, @NonNull LinearLayout ttsSeparator, @NonNull LinearLayout ttsSpeed,
      @NonNull ImageButton ttsSpeedDecrement, @NonNull ImageButton ttsSpeedIncrement,
      @NonNull SeekBar ttsSpeedSeekbar, @NonNull TextView ttsSpeedTitle,
      @NonNull TextView ttsTitle) {
    this.rootView = rootView;
    this.ttsLanguages = ttsLanguages;
    this.ttsMsg = ttsMsg;
    this.ttsSeparator = ttsSeparator;
    this.ttsSpeed = ttsSpeed;
    this.ttsSpeedDecrement = ttsSpeedDecrement;
    this.ttsSpeedIncrement = ttsSpeedIncrement;
    this.ttsSpeedSeekbar = ttsSpeedSeekbar;
    this.ttsSpeedTitle = ttsSpeedTitle;
    this.ttsTitle = ttsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TtsSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TtsSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root rather than the parent, which bind needs to
    // search and cast.
    View root = inflater.inflate(R.layout.tts_settings_fragment, parent, false);
    // parent must be non-null when this is true; the root is added before bind, so it remains
    // attached if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtsSettingsFragmentBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failed ID is still known after a break.
    int id;
    missingId: {
      // Lookups stop at the first null, so if tts_languages and tts_title were both missing only
      // tts_languages would be reported.
      id = R.id.tts_languages;
      Spinner ttsLanguages = rootView.findViewById(id);
      if (ttsLanguages == null) {
        break missingId;
      }

      id = R.id.tts_msg;
      TextView ttsMsg = rootView.findViewById(id);
      if (ttsMsg == null) {
        break missingId;
      }

      id = R.id.tts_separator;
      LinearLayout ttsSeparator = rootView.findViewById(id);
      if (ttsSeparator == null) {
        break missingId;
      }

      id = R.id.tts_speed;
      LinearLayout ttsSpeed = rootView.findViewById(id);
      if (ttsSpeed == null) {
        break missingId;
      }

      id = R.id.tts_speed_decrement;
      ImageButton ttsSpeedDecrement = rootView.findViewById(id);
      if (ttsSpeedDecrement == null) {
        break missingId;
      }

      id = R.id.tts_speed_increment;
      ImageButton ttsSpeedIncrement = rootView.findViewById(id);
      if (ttsSpeedIncrement == null) {
        break missingId;
      }

      id = R.id.tts_speed_seekbar;
      SeekBar ttsSpeedSeekbar = rootView.findViewById(id);
      if (ttsSpeedSeekbar == null) {
        break missingId;
      }

      id = R.id.tts_speed_title;
      TextView ttsSpeedTitle = rootView.findViewById(id);
      if (ttsSpeedTitle == null) {
        break missingId;
      }

      id = R.id.tts_title;
      TextView ttsTitle = rootView.findViewById(id);
      if (ttsTitle == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; argument order must match the constructor's,
      // where same-typed neighbours would swap silently.
      return new TtsSettingsFragmentBinding((LinearLayout) rootView, ttsLanguages, ttsMsg,
          ttsSeparator, ttsSpeed, ttsSpeedDecrement, ttsSpeedIncrement, ttsSpeedSeekbar,
          ttsSpeedTitle, ttsTitle);
    }
    // Reached only after a break; a missing tts_speed_seekbar yields a message ending in
    // :id/tts_speed_seekbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
