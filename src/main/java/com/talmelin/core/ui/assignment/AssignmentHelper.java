/*
 * Wraps one Assignment and the Book found by its module id to drive an assignment row's action
 * button. It decides which action applies, supplies the action's localized label, reports a status
 * and carries the action out. Actions either start or cancel a book download through
 * DownloadManager, or open the assignment in the reader. Opening shows a progress dialog and, for
 * mode 1, goes through AssignmentEvaluationManager first. It then asks ReaderEngine to open the
 * assignment and launches ReaderActivity only when the assignment holds at least one content.
 * progressDialog is the state shared between showing and hiding that dialog.
 */
package com.talmelin.core.ui.assignment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.AssignmentEvaluationManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DownloadManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.AssignmentStatus;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.core.utils.StringUtils;

import java.util.HashMap;

public class AssignmentHelper {

    private Assignment assignment;
    /**
     * The book is resolved once in the constructor; the state checks later read its flags each
     * time they run.
     */
    private Book book;
    private ProgressDialog progressDialog;
    public enum ActionType {
        Download,
        CancelDownlad,
        CancelInstallation,
        Start,
        Continue,
        Open
         }
    public enum Status{
        None,
        Delay,
        ReportAvailable
    }
    /**
     * Holds one entry per ActionType, filled in the constructor with the localized button text.
     */
    public HashMap<ActionType,String> mMapActionStrings = new HashMap<>();

    public AssignmentHelper(Assignment a){
        assignment = a;
        book = ContentManager.getInstance().getBook(assignment.getModuleId());
        mMapActionStrings.clear();
        mMapActionStrings.put(ActionType.Download, StringUtils.getString("GT_CONTENT_DOWNLOAD_BUTTON"));
        mMapActionStrings.put(ActionType.CancelDownlad, StringUtils.getString("GT_CONTENT_CANCEL_DOWNLOAD_BUTTON"));
        mMapActionStrings.put(ActionType.CancelInstallation, StringUtils.getString("GT_CONTENT_CANCEL_INSTALLATION"));
        mMapActionStrings.put(ActionType.Start, StringUtils.getString("GT_CONTENT_START_BUTTON"));
        mMapActionStrings.put(ActionType.Continue, StringUtils.getString("GT_CONTENT_CONTINUE_BUTTON"));
        mMapActionStrings.put(ActionType.Open, StringUtils.getString("GT_CONTENT_OPEN_BUTTON"));
    }
    public boolean hasCorrection(){
        return false;
    }
    /**
     * Needs the book installed and some progress already made.
     */
    public boolean canRestart(){
        return book.isInstalled() && (assignment.getProgression()>0);
    }
    /**
     * For an existing assignment, the restart entry follows whether it can be edited, not whether
     * the book is installed.
     */
    public boolean hasMenuRestart(){
        if(assignment!=null)
            return !assignment.isReadOnly();
        else
            return book.isInstalled();
    }
    public boolean hasResults(){
        return assignment.hasViewReport(true);
    }
    public String getActionButtonText() {
        return mMapActionStrings.get(getActionType());
    }
    /**
     * Download is the fallback. For an installed book, read-only gives Open, and mode 1 asks the
     * evaluation manager, with status 0 meaning Start. Otherwise progression decides, with 0
     * checked first: progression 40 with delay 3 gives Continue, 40 with delay 0 gives Open, and 0
     * with delay 0 gives Start. A book that is not installed maps to CancelInstallation when
     * downloaded, CancelDownlad while downloading, and Download otherwise.
     */
    public ActionType getActionType(){
        ActionType type = ActionType.Download;

        if (book.isInstalled()) {

            if (assignment.isReadOnly()) {
                type = ActionType.Open;
            } else if (assignment.getMode() == 1) {
                if(AssignmentEvaluationManager.getInstance().getStatus(assignment) == 0 )
                    type = ActionType.Start;
                else
                    type = ActionType.Continue;
            }
            else {

                int progress = assignment.getProgression();

                if (progress == 0) {
                    type = ActionType.Start;
                } else if (progress == 100 || assignment.getDelay() <= 0) {
                    type = ActionType.Open;
                } else {
                    type = ActionType.Continue;
                }
            }
        }
        else {

            if (book.isDownloaded()) {
                type = ActionType.CancelInstallation;
            }
            else if (book.isDownloading()) {
                type = ActionType.CancelDownlad;
            } else {
                type = ActionType.Download;
            }
        }
        return type;
    }
    /**
     * Progression 100 or a delay at or below zero means the report can be shown; progression 50
     * with delay 2 gives Delay.
     */
    public Status getStatus(){
        if (assignment.getProgression() == 100 || assignment.getDelay() <= 0)
            return Status.ReportAvailable;
        else if (assignment.getDelay() >= 0)
            return Status.Delay;
        return Status.None;
    }
    /**
     * Reads getActionType again here, so the action matches the book's current download and
     * install state.
     */
    public void onAction(Context context){

        switch (getActionType()) {
            case Download:
                if(ConnectivityService.isConnected()) {
                    // If the book is already on the device, the installation-end event is
                    // published instead of downloading it again; offline, only a toast is shown.
                    if(ContentManager.getInstance().isInstalledBookOnDevice(book.getId()))
                        EventsManager.getInstance().publishInstallationEndEvent(book.getId());
                    else {
                        DownloadManager.getInstance().startDownload(book.getId());
                    }
                }
                else
                    Toast.makeText(context,StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
                break;
            case CancelDownlad:
                DownloadManager.getInstance().cancelDownload(book.getId());
                break;
            case Start:
            case Continue:
            case Open:
                // All three open the assignment for editing, with readOnly false.
                openAssignement(context, false);
                break;
            case CancelInstallation:

                break;
        }
    }
    public void openAssignement(Context context, boolean readOnly) {
        // Nothing happens when the book is not on the device.
        if(ContentManager.getInstance().isInstalledBookOnDevice(book.getId())) {
            showProgress(context, "GT_ASSIGNMENT_OPENING");
            // Mode 1 opens through the evaluation manager first, and the progress dialog stays up
            // until its callback runs.
            if (assignment.getMode() == 1) {
                AssignmentEvaluationManager.getInstance().openAssignment(assignment, new AssignmentEvaluationManager.AssignmentCallback() {
                    @Override
                    public void onSuccess(AssignmentStatus status) {

                        // The reader opens the assignment only after the evaluation manager has
                        // accepted it; a false result only closes the progress dialog.
                        Boolean result = ReaderEngine.getInstance().openAssignment(assignment.getId(), readOnly);
                        hideProgress();
                        if (result) {

                            // on vérifie qu'il y a au moins une évaluation d'affichée
                            if (ReaderEngine.getInstance().getAssignment().getCountContents() > 0) {
                                openReader(context);
                            } else {
                                // An empty assignment closes the book again before the dialog
                                // appears, so the engine does not keep it open.
                                ReaderEngine.getInstance().closeBook();
                                AssignmentHelper.this.showEmptyModuleDialog(context);
                            }
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        hideProgress();
                        // A null error gets a fixed message, code 0 gets the
                        // evaluation-in-progress text, and any other code gets the error's own
                        // message.
                        if (error == null) {
                            AskDialog.informationBox(context, "", "Impossible d'ouvrir la séance");
                        } else if (error.getCode() == 0) {
                            AskDialog.informationBox(context, "", StringUtils.getString("GT_CONTENT_EVALUATION_IN_PROGRESS_MSG"));
                        } else {
                            AskDialog.informationBox(context, "", error.getMessage());
                        }
                    }
                });
            } else {
                // Other modes open right away, with no evaluation step.
                Boolean result = ReaderEngine.getInstance().openAssignment(assignment.getId(), readOnly);
                hideProgress();
                if (result) {

                    // on vérifie qu'il y a au moins une évaluation d'affichée
                    if (ReaderEngine.getInstance().getAssignment().getCountContents() > 0) {
                        openReader(context);
                    } else {
                        ReaderEngine.getInstance().closeBook();
                        AssignmentHelper.this.showEmptyModuleDialog(context);
                    }
                }
            }
        }
    }
    private void showEmptyModuleDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocalizationManager.getInstance().translateString("GT_CONTENT_MODULE_EMPTY_TITLE"));
        builder.setMessage(LocalizationManager.getInstance().translateString("GT_CONTENT_MODULE_EMPTY_MESSAGE"))
                .setPositiveButton(StringUtils.getString("GT_OK"), (dialog, which) -> dismissDialog(dialog, which)).show();
    }
    private void openReader(Context context) {
        ReaderActivity.launch(context);
    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    private void showProgress(Context context,String msg) {
        // Each call replaces progressDialog, and hideProgress dismisses only the latest one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("");
        progressDialog.setMessage(LocalizationManager.getInstance().translateString(msg));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
    private void hideProgress() {
        // The null check and the reset make a second call harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
