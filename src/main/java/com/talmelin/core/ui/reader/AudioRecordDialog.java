/*
 * Builds a non-cancelable dialog to record or play back the audio answer of one exercise,
 * identified by exercise id, content id and record name. show() gets the final record path through
 * ContentManager and picks play or record wording by whether that file exists. It also wires an
 * AudioPlayerControl whose record and delete events enable or disable the save button. Saving
 * passes the final path and the recorder's temporary path to FileUtils.renameFile, refreshes the
 * exercise's record buttons in the web view and shows a toast.
 */
package com.talmelin.core.ui.reader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.userinputs.ExerciseManager;
import com.talmelin.core.models.exercise.AudioResponseExercise;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;
import com.talmelin.core.utils.audiolib.AudioPlayerControl;

import java.io.File;

public class AudioRecordDialog {

    /**
     * Set once in the constructor; the web view is only used to refresh the exercise's record
     * buttons after a save.
     */
    private Activity activity;
    private String recordName;
    private String contentId;
    private String exerciseId;
    private WebView webView;

    public AudioRecordDialog(Activity activity, WebView webView, String exerciseId, String contentId, String recordName){
        this.activity = activity;
        this.recordName = recordName;
        this.contentId = contentId;
        this.exerciseId = exerciseId;
        this.webView = webView;
    }

    // Disable the recorder save button if there is no record to save
    private static void disableView(TextView recorderSaveButton){
        recorderSaveButton.setEnabled(false);
        recorderSaveButton.setAlpha(0.3f);
    }

    public void show(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.recorder_dialog, null);
        dialogBuilder.setView(dialogView);
        // Not cancelable, so the back key or an outside touch cannot close it; it closes only
        // through the save and cancel handlers, which run the save or discard logic.
        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();
        String replaceCurrent = ContentManager.getInstance().buildAudioPath(
                AudioResponseExercise.getFilename(exerciseId, contentId, recordName));
        boolean replaceFileExists = new File(replaceCurrent).exists();
        TextView title = dialogView.findViewById(R.id.title);
        TextView subtitle = dialogView.findViewById(R.id.subtitle);

        // For example, when a file already exists at the final path the title asks to play it and
        // the subtitle is hidden; otherwise the title asks to record and the subtitle is shown.
        if(replaceFileExists){
            title.setText(StringUtils.getString("GT_EXERCISE_RECORDING_PLAY"));
            subtitle.setVisibility(View.GONE);
        }else{
            title.setText(StringUtils.getString("GT_EXERCISE_RECORDING_RECORD"));
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(StringUtils.getString("GT_EXERCISE_RECORDING_RECORD_SUBTITLE"));
        }

        TextView save = dialogView.findViewById(R.id.saveRecord);
        // Save starts disabled and becomes usable only when the recorder reports a record; cancel
        // is enabled from the start.
        styleButton(save, "GT_EXERCISE_RECORDING_SAVE", false);

        final AudioPlayerControl recorderPlayer = dialogView.findViewById(R.id.playerControl);
        initPlayer(recorderPlayer, replaceCurrent);

        save.setOnClickListener(v -> onSaveClicked(recorderPlayer, replaceCurrent, alertDialog, v));
        recorderPlayer.setOnRecorderListener(() -> enableView(save));
        recorderPlayer.setOnDeleteRecorderListener(() -> disableView(save));

        TextView cancel = dialogView.findViewById(R.id.cancelRecord);
        styleButton(cancel, "GT_EXERCISE_RECORDING_CANCEL", true);

        cancel.setOnClickListener(new CancelClickListener(alertDialog, recorderPlayer, replaceCurrent, webView));
        alertDialog.show();
    }

    private void onSaveClicked(AudioPlayerControl recorderPlayer, String replaceCurrent, AlertDialog alertDialog, View v) {
        // Playback or recording is stopped before the files are renamed.
        recorderPlayer.stop();
        saveRecording(replaceCurrent);
        alertDialog.dismiss();
    }

    // Enable the recorder save button if there is, at least, a record to save in the tmp file
    private static void enableView(TextView recorderSaveButton){
        recorderSaveButton.setEnabled(true);
        recorderSaveButton.setAlpha(1.0f);
    }

    private void initPlayer(AudioPlayerControl recorderPlayer, String currentPath) {
        recorderPlayer.setAudioPath(currentPath);
        recorderPlayer.init(currentPath);
    }

    /**
     * The clickable flag goes to setEnabled; both states get the theme's bold font and primary
     * color.
     */
    private void styleButton(TextView button, String libellKey, boolean clickable) {
        Typeface typeFace = FontManager.getInstance().getTypeFace(activity, ConfigManager.getInstance().getConfigApp().theme.getTheme().fontBold.getValue());
        int primaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
        button.setText(StringUtils.getString(libellKey));
        button.setEnabled(clickable);

        ViewUtils.setTextTypeFace(typeFace, button);
        ColorUtils.setBackgroundViewColors(button, primaryColor, primaryColor, 1);
    }

    private void saveRecording(String currentPath) {
        FileUtils.renameFile(currentPath, AudioPlayerControl.AUDIO_FILE_TMP_PATH);
        ExerciseManager.getInstance().updateRecordButtonsWithTitles(webView, exerciseId, contentId);
        Toast.makeText(activity, StringUtils.getString("GT_EXERCISE_RECORDING_SAVE_SUCCESS"), Toast.LENGTH_LONG)
                .show();
    }

    private class CancelClickListener implements View.OnClickListener {
        AudioPlayerControl recorderPlayer;
        AlertDialog alertDialog;
        String replaceCurrent;
        WebView webView;

        public CancelClickListener(AlertDialog alertDialog, AudioPlayerControl recorderPlayer, String replaceCurrent, WebView webView)
        {
            this.recorderPlayer = recorderPlayer;
            this.replaceCurrent = replaceCurrent;
            this.webView = webView;
            this.alertDialog = alertDialog;
        }

        /**
         * Positive keeps the temporary record through saveRecording, negative deletes the
         * temporary file, and any other button does neither; the question dialog is cancelled in
         * every case.
         */
        private void onConfirmChoice(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                saveRecording(replaceCurrent);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                FileUtils.deleteFile(AudioPlayerControl.AUDIO_FILE_TMP_PATH);
            }

            dialog.cancel();
        }

        @Override
        public void onClick(View v) {
            // The recorder is stopped before being asked whether it is recording or has a temp
            // file; when either holds, the keep-or-discard question is shown.
            recorderPlayer.stop();
            if (recorderPlayer.isRecording() || recorderPlayer.isTempRecordFileExist()) {
                AskDialog.askYesNo(activity, StringUtils.getString("GT_EXERCISE_RECORDING_SAVE_TEMP_RECORD_TITLE"),
                        StringUtils.getString("GT_EXERCISE_RECORDING_SAVE_TEMP_RECORD_MSG"), (dialog, which) -> onConfirmChoice(dialog, which));
            }

            // The recording dialog is dismissed right away even while the question stays on
            // screen, so the answer is handled by the outer AudioRecordDialog's saveRecording.
            alertDialog.dismiss();
        }
    }
}
