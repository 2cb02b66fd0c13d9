/*
 * Binds the password_recovery_fragment layout, a FrameLayout root with fourteen required child
 * views, to final public fields. inflate creates the tree without attaching it, adds it to the
 * parent only on request, then passes the root to bind. bind looks up each child in the
 * constructor's parameter order. It throws as soon as one is absent, so a binding exists only when
 * all fourteen views were found. The fields cover the email entry with its TextInputLayout, the
 * send, cancel and ok buttons, a progress bar, and the heading and note groups.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;

public final class PasswordRecoveryFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final LinearLayout beforeSend;

  @NonNull
  public final Button cancel;

  @NonNull
  public final EditText email;

  @NonNull
  public final LinearLayout headingLayout;

  @NonNull
  public final TextView headingSubtitle;

  @NonNull
  public final TextView headingTitle;

  @NonNull
  public final ImageView iconNote;

  @NonNull
  public final ConstraintLayout mainForm;

  @NonNull
  public final LinearLayout noteLayout;

  @NonNull
  public final Button ok;

  @NonNull
  public final Button sendEmail;

  @NonNull
  public final TextView textNote;

  @NonNull
  public final TextInputLayout tilEmail;

  /**
   * Assigns each of the fourteen views once; bind is the only caller.
   */
  private PasswordRecoveryFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar actionProgress, @NonNull LinearLayout beforeSend,
      @NonNull Button cancel, @NonNull EditText email, @NonNull LinearLayout headingLayout,
      @NonNull TextView headingSubtitle, @NonNull TextView headingTitle,
      @NonNull ImageView iconNote, @NonNull ConstraintLayout mainForm,
      @NonNull LinearLayout noteLayout, @NonNull Button ok, @NonNull Button sendEmail,
      @NonNull TextView textNote, @NonNull TextInputLayout tilEmail) {
    this.rootView = rootView;
    this.actionProgress = actionProgress;
    this.beforeSend = beforeSend;
    this.cancel = cancel;
    this.email = email;
    this.headingLayout = headingLayout;
    this.headingSubtitle = headingSubtitle;
    this.headingTitle = headingTitle;
    this.iconNote = iconNote;
    this.mainForm = mainForm;
    this.noteLayout = noteLayout;
    this.ok = ok;
    this.sendEmail = sendEmail;
    this.textNote = textNote;
    this.tilEmail = tilEmail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordRecoveryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordRecoveryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; attaching is done by addView below, which throws
    // NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.password_recovery_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordRecoveryFragmentBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // Lookups run in a fixed order and stop at the first null. Example: a layout lacking both
    // cancel and ok breaks at cancel, third in line, so ok is never searched and the message names
    // cancel.
    missingId: {
      id = R.id.action_progress;
      // findViewById is generic, so if the view with this ID has a different class, the assignment
      // throws ClassCastException instead of the missing-view error.
      ProgressBar actionProgress = rootView.findViewById(id);
      if (actionProgress == null) {
        break missingId;
      }

      id = R.id.before_send;
      LinearLayout beforeSend = rootView.findViewById(id);
      if (beforeSend == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      // email and til_email are looked up separately; nothing here checks that the EditText sits
      // inside the TextInputLayout.
      id = R.id.email;
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.heading_layout;
      LinearLayout headingLayout = rootView.findViewById(id);
      if (headingLayout == null) {
        break missingId;
      }

      id = R.id.heading_subtitle;
      TextView headingSubtitle = rootView.findViewById(id);
      if (headingSubtitle == null) {
        break missingId;
      }

      id = R.id.heading_title;
      TextView headingTitle = rootView.findViewById(id);
      if (headingTitle == null) {
        break missingId;
      }

      // The R.id constants mix naming styles, as in iconNote beside heading_title, and must match
      // the IDs exactly as the layout spells them.
      id = R.id.iconNote;
      ImageView iconNote = rootView.findViewById(id);
      if (iconNote == null) {
        break missingId;
      }

      id = R.id.main_form;
      ConstraintLayout mainForm = rootView.findViewById(id);
      if (mainForm == null) {
        break missingId;
      }

      id = R.id.noteLayout;
      LinearLayout noteLayout = rootView.findViewById(id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.send_email;
      Button sendEmail = rootView.findViewById(id);
      if (sendEmail == null) {
        break missingId;
      }

      id = R.id.textNote;
      TextView textNote = rootView.findViewById(id);
      if (textNote == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = rootView.findViewById(id);
      if (tilEmail == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root must also be a FrameLayout or
      // the cast throws ClassCastException.
      return new PasswordRecoveryFragmentBinding((FrameLayout) rootView, actionProgress,
          beforeSend, cancel, email, headingLayout, headingSubtitle, headingTitle, iconNote,
          mainForm, noteLayout, ok, sendEmail, textNote, tilEmail);
    }
    // id still holds the failed lookup's ID, because each step set it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
