/*
 * Shows the content updates available for books and assignments, and lets the user update one book
 * or all of them. setUI binds the views and fills the book list with one holder per updatable
 * book; a holder calls back onUpdate, which checks disk space and opens a confirmation dialog
 * whose listener leads to updateConfirmed or updateCanceled. The update-all button sums the space
 * needed across the same holders before opening its own dialog. Download and installation events
 * recount the enabled state of that button, and a finished installation makes a back press publish
 * a shelf refresh.
 */
package com.talmelin.core.ui.contentupdate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelin.core.R;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.events.download.DownloadStartEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.ui.GtAlertDialogs;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdatesActivityGeneric extends BaseActivity implements UpdateBookItemHolder.IUpdateBookListener {

    private LinearLayout booksContainer;
    private LinearLayout assignmentsContainer;
    /**
     * Holders for the current book rows. The update-all space check and updateAllConfirmed both
     * iterate this list, so it is cleared together with booksContainer to keep the two in step.
     */
    private ArrayList<UpdateBookItemHolder> bookHolders = new ArrayList<>();
    private View booksCard;
    private View assignmentsCard;
    private GtTextView messageView;
    private int primaryColor;
    private UpdateConfirmationDialog updateConfirmationDialog;
    private UpdateAllConfirmationDialog updateAllDialog;
    private GtButton updateAllButton;
    private LayoutInflater inflater;
    /**
     * Set when an installation ends, reset on every resume and read on back press, so it covers
     * only installations that ended since the latest resume.
     */
    private boolean shelfUpdatePending;

    private void bindViews() {
        this.messageView = (GtTextView) this.findViewById(R.id.message);
        this.booksContainer = (LinearLayout) this.findViewById(R.id.books);
        this.assignmentsContainer = (LinearLayout) this.findViewById(R.id.assignments);
        this.booksCard = this.findViewById(R.id.books_card);
        this.assignmentsCard = this.findViewById(R.id.assignments_card);
        this.updateAllButton = (GtButton) this.findViewById(R.id.update_all);
    }

    /**
     * With 2 book updates and 1 assignment update, the translated template is formatted with 3 as
     * its only argument; a total of 0 uses the separate no-updates string instead.
     */
    private String buildUpdatesMessage() {
        int total = this.getTotalUpdatesCount();
        if (total == 0) {
            return LocalizationManager.getInstance().translateString("GT_CONTENT_UPDATES_AVAILABLE_MSG_NO_UPDATES");
        }
        return String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_UPDATES_AVAILABLE_MSG"), total);
    }

    private UpdateBookItemHolder createBookHolder() {
        UpdateBookItemHolder result = new UpdateBookItemHolder(this, this.inflater);
        result.setPrimaryColor(this.primaryColor);
        return result;
    }

    /**
     * This count includes updates that are already downloading or installing; updateButtonState
     * subtracts those itself.
     */
    private int getTotalUpdatesCount() {
        return ContentManager.getInstance().getBookUpdatesAvailableCount() +
                ContentManager.getInstance().getAssignmentUpdatesAvailableCount();
    }

    private void localizeUi() {
        LocalizationManager.getInstance().localizeView(this.getWindow().getDecorView());
        this.updateMessage();
    }

    @Override
    public void onEvent(LanguageChangedEvent _event) {
        this.localizeUi();
    }

    @Override
    public void onEvent(ConfigChangedEvent _event){

    }

    private void populateUpdates() {
        // Read before any holder is created, because createBookHolder hands this color to each new
        // holder.
        this.primaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
        this.localizeUi();
        // Books
        if (ContentManager.getInstance().hasBookUpdatesAvailable()) {
            TextView title = (TextView) this.findViewById(R.id.books_title);
            // The layout's own title text serves as the format template and is then overwritten
            // with the formatted result.
            title.setText(String.format(title.getText().toString(), ContentManager.getInstance().getBookUpdatesAvailableCount()));
            title.setVisibility(View.GONE);

            // Both the old rows and their holders are dropped here, so the new list holds only the
            // books returned below.
            this.booksContainer.removeAllViews();
            bookHolders.clear();
            for (Book book : ContentManager.getInstance().getBookUpdatesAvailable()) {
                UpdateBookItemHolder holder = this.createBookHolder();
                this.booksContainer.addView(holder.getView());
                holder.bind(book);
                this.bookHolders.add(holder);
            }
        } else {
            this.booksCard.setVisibility(View.GONE);
        }
        // Assignments
        if (ContentManager.getInstance().hasAssignmentUpdatesAvailable()) {
            TextView title = (TextView) this.findViewById(R.id.assigments_title);
            // The assignment count comes from the size of the list rather than from the count
            // method used for books.
            title.setText(String.format(title.getText().toString(), ContentManager.getInstance().getAssignmentUpdatesAvailable().size()));
            this.assignmentsContainer.removeAllViews();
        } else {
            this.assignmentsCard.setVisibility(View.GONE);
        }
        // Button
        this.updateAllButton.setOnClickListener(v -> onUpdateAllClicked(v));
        // Besides setting the button state, this also refreshes the message text.
        this.updateButtonState();
    }

    private void showUpdateAllDialog() {
        // The null check stops repeated taps from stacking dialogs; the field is cleared by
        // updateAllCanceled or updateAllConfirmed and is restored in onResume.
        if (this.getTotalUpdatesCount() != 0 && this.updateAllDialog == null) {
            long totalSpaceNeeded = 0;
            for (UpdateBookItemHolder holder : this.bookHolders) {
                // Only book holders are summed. For example, two books needing 30 MB and 20 MB are
                // checked against disk space as 50 MB.
                totalSpaceNeeded = totalSpaceNeeded + ContentManager.getInstance().spaceNeededForBookUpdate(holder.getBook().getId());
            }
            if (FileUtils.notEnoughDiskSpace(totalSpaceNeeded)) {
                GtAlertDialogs.alertNoEnoughSpaceAvailable(this.getSupportFragmentManager());
            } else {
                this.updateAllDialog = new UpdateAllConfirmationDialog();
                // This tag must match the one looked up in onResume so the dialog can be found
                // again after the activity is recreated.
                this.updateAllDialog.show(getFragmentManager(), "UpdateAllConfirmation");
            }
        }
    }

    private void updateMessage() {
        this.messageView.setText(this.buildUpdatesMessage());
    }

    /**
     * For example, a total of 3 with one book downloading gives 2, and the button stays enabled.
     * If every book is in progress and there are no assignment updates, the total drops to 0 and
     * the button is disabled.
     */
    private void updateButtonState() {
        int total = this.getTotalUpdatesCount();
        if (total > 0) {
            // Do not count books updating
            for (Book book : ContentManager.getInstance().getBookUpdatesAvailable()) {
                if (book.getUpdateAvailable().isDownloading() || book.getUpdateAvailable().isInstalling()) {
                    total--;
                }
            }
        }
        this.updateAllButton.setEnabled(total > 0);
        this.updateMessage();
    }

    @Override
    public void onBackPressed() {
        if (this.shelfUpdatePending) {
            EventsManager.getInstance().publishShelfContentUpdateEvent();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout is set, so no views exist after this early exit.
        if (this.needRestartApp()) return;

        this.setContentView(R.layout.activity_updates_generic);
        this.setupActionBar(true);
        this.getSupportActionBar().setHomeActionContentDescription(LocalizationManager.getInstance()
                                                                         .translateString("GT_CONTENT_UPDATES_BACK_BUTTON_ACCESS_LABEL"));
        this.setActionBarTitle(StringUtils.getString("GT_CONTENT_UPDATES_TITLE"));
        // The inflater must be ready before populateUpdates creates holders.
        this.inflater = LayoutInflater.from(this);
    }

    /**
     * The main thread mode lets the handler change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCancelEvent _event) {
        this.updateButtonState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadStartEvent _event) {
        this.updateButtonState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InstallationEndEvent _event) {
        this.shelfUpdatePending = true;
        this.updateButtonState();
    }

    private void onUpdateAllClicked(View _view) {
        this.showUpdateAllDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.shelfUpdatePending = false;
        // Dialogs kept by the fragment manager across recreation are re-attached here, so the
        // dismiss methods can reach them through the fields.
        this.updateAllDialog = (UpdateAllConfirmationDialog) this.getFragmentManager().findFragmentByTag("UpdateAllConfirmation");
        this.updateConfirmationDialog = (UpdateConfirmationDialog) this.getFragmentManager().findFragmentByTag("UpdateConfirmation");
        if (this.updateConfirmationDialog != null && this.updateConfirmationDialog.getItem() == null) {
            // A restored single-book dialog has lost its item and listener, so it is closed and the
            // user can start the update again from the book row.
            this.updateConfirmationDialog.dismiss();
            this.updateConfirmationDialog = null;
        }
    }

    @Override
    public void onUpdate(UpdateBookItemHolder _holder) {
        // Only this one book's update is measured, unlike the sum taken in showUpdateAllDialog.
        long spaceNeeded = ContentManager.getInstance().spaceNeededForBookUpdate(_holder.getBook().getId());
        if (FileUtils.notEnoughDiskSpace(spaceNeeded)) {
            GtAlertDialogs.alertNoEnoughSpaceAvailable(this.getSupportFragmentManager());
        } else {
            this.updateConfirmationDialog = new UpdateConfirmationDialog();
            this.updateConfirmationDialog.setItem(_holder);
            this.updateConfirmationDialog.setListener(new UpdateConfirmationDialog.IUpdateConfirmationListener() {
                @Override
                public void onCancel() {
                    UpdatesActivityGeneric.this.updateCanceled();
                }

                @Override
                public void onUpdate() {
                    UpdatesActivityGeneric.this.updateConfirmed();
                }
            });
            // This tag must match the lookup in onResume.
            this.updateConfirmationDialog.show(getFragmentManager(), "UpdateConfirmation");
        }
    }

    @Override
    public void setUI() {
        this.bindViews();
        this.populateUpdates();
    }

    public void updateAllCanceled(View _view) {
        // Expects the field to be set, either by showUpdateAllDialog or by the onResume lookup.
        this.updateAllDialog.dismiss();
        this.updateAllDialog = null;
    }

    public void updateAllConfirmed(View _view) {
        this.updateAllDialog.dismiss();
        this.updateAllDialog = null;
        // Connectivity is checked once for the whole batch. Without a connection, only the toast
        // is shown and no book starts, and the dialog is already closed.
        if (ConnectivityService.isConnected()) {
            for (UpdateBookItemHolder holder : this.bookHolders) {
                // Every holder is updated with false, whereas a single confirmed update passes
                // true.
                holder.updateBook(false);
            }
        } else {
            Toast.makeText(this, StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
        }
    }

    public void updateCanceled() {
        this.updateConfirmationDialog.dismiss();
        this.updateConfirmationDialog = null;
    }

    public void updateConfirmed() {
        this.updateConfirmationDialog.dismiss();
        // The item is read before the field is cleared below, so this order must be kept.
        this.updateConfirmationDialog.getItem().updateBook(true);
        this.updateConfirmationDialog = null;
    }
}
