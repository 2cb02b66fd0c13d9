/*
 * Drives one row of the content-update list for a single Book: cover, title, a version-and-date
 * line, and one button whose label and action follow the book's state. getState turns the book
 * into a code from 0 to 4. refreshButton draws that state, and onClick acts on it, reading the
 * state again at click time. The row listens on the event bus for download and installation events
 * whose id matches the book or its pending update, and then refreshes or re-binds. bind must run
 * before any method that reads the state, because they all dereference book.
 */
package com.talmelin.core.ui.contentupdate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.events.download.DownloadEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DownloadManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;
import com.talmelin.core.ui.widgets.circleprogressview.CircleProgressView;
import com.talmelin.core.ui.widgets.circleprogressview.TextMode;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.StringUtils;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateBookItemHolder implements View.OnClickListener {

    public interface IUpdateBookListener {
        void onUpdate(UpdateBookItemHolder item);
    }

    /**
     * Receives onUpdate when the button is pressed in state 1. It also serves as the context for
     * loading images, showing toasts, converting dp values and launching the reader.
     */
    private UpdatesActivityGeneric activity;
    private Book book;
    private View view;
    private GtTextView title;
    private GtTextView versionText;
    private final GtButton updateButton;
    private final ImageView cover;
    private final CircleProgressView progressView;
    private View progressBarBg;

    public UpdateBookItemHolder(UpdatesActivityGeneric activity, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.update_content_list_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.activity = activity;
        this.view = view;
        this.cover = this.view.findViewById(R.id.cover);
        this.title = this.view.findViewById(R.id.title);
        this.versionText = this.view.findViewById(R.id.update_version);
        this.updateButton = this.view.findViewById(R.id.update);
        this.progressView = this.view.findViewById(R.id.progressDownload);
        this.progressBarBg = this.view.findViewById(R.id.progressBarBg);

        this.updateButton.setOnClickListener(this);
        EventsManager.registerWhileAttached(this.view, this);

        LocalizationManager.getInstance().localizeView(this.view);
    }

    /**
     * State codes: 0 means no update and not installed, 1 means an update is waiting, 2
     * downloading, 3 installing, and 4 means installed with no update. Downloading is checked
     * before installing, so a book flagged as both shows state 2.
     */
    private int getState() {
        int state = 0;
        if (book.getUpdateAvailable() != null) {
            if (book.getUpdateAvailable().isDownloading()) {
                state = 2;
            } else if (book.getUpdateAvailable().isInstalling()) {
                state = 3;
            } else {
                state = 1;
            }
        } else if (book.isInstalled()) {
            state = 4;
        }

        return state;
    }

    /**
     * The reader activity is launched only when openBook reports success.
     */
    private void openBook2() {
        if(ReaderEngine.getInstance().openBook(this.book.getId(), false)) {
            ReaderActivity.launch(this.activity);
        }
    }

    /**
     * State 0 matches no case, so the button and progress views keep whatever they last showed. In
     * state 2 the progress value is drawn against the maximum of 100 set in setPrimaryColor.
     */
    private void refreshButton() {
        int state = getState();
        switch (state) {
            case 2:
                updateButton.setType(0);
                updateButton.setText(LocalizationManager.getInstance().translateString("GT_CANCEL"));

                progressBarBg.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.stopSpinning();
                progressView.setTextMode(TextMode.VALUE);
                progressView.setUnitVisible(true);
                progressView.setValue(this.book.getUpdateAvailable().getDownloadProgress());
                break;
            // The button is disabled during installation, so onClick cannot fire in this state.
            // States 4 and 1 enable it again.
            case 3:
                updateButton.setType(2);
                updateButton.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_INSTALLATION_MSG"));
                updateButton.setEnabled(false);
                progressBarBg.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.spin();
                progressView.setShowTextWhileSpinning(false);
                progressView.setUnitVisible(false);
                break;
            case 4:
                progressBarBg.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                updateButton.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_OPEN_BUTTON"));
                updateButton.setType(2);
                updateButton.setEnabled(true);
                updateButton.setOnClickListener(this);
                break;
            case 1:
                updateButton.setType(0);
                progressBarBg.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                updateButton.setText(LocalizationManager.getInstance().translateString("GT_UPDATE"));
                updateButton.setEnabled(true);
                updateButton.setOnClickListener(this);
                break;
        }
    }

    /**
     * Stores the book, loads its cover with a default fallback image, and builds the version line
     * from the pending update if there is one, otherwise from the book itself. The line reads, for
     * example, "<translated label> 3 - <date>", and the date part is empty when the export date is
     * null. It then registers for events and redraws the button.
     */
    public void bind(Book book) {
        this.book = book;
        ImageUtils.asyncLoadImageIntoImageView(this.activity, ContentManager.getInstance().getCover(book), this.cover, R.drawable.default_cover_book);
        this.title.setText(book.getHtmlTitle());
        // The pattern comes from a translation key and the locale from LocalizationManager, so the
        // date follows the app's language rather than the device's.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                LocalizationManager.getInstance().translateString("GT_UPDATE_DATE_FORMAT"),
                LocalizationManager.getInstance().getCurrentLocale()
        );
        String dateText;
        if (this.book.getUpdateAvailable() != null) {
            if (this.book.getUpdateAvailable().getExportDate() != null) {
                dateText = dateFormat.format(this.book.getUpdateAvailable().getExportDate());
            } else {
                dateText = "";
            }

            this.versionText.setText(LocalizationManager.getInstance().translateString("GT_UPDATE_VERSION") + " " + this.book.getUpdateAvailable().getVersion() + " - " + dateText);
        } else {
            if (this.book.getExportDate() != null) {
                dateText = dateFormat.format(this.book.getExportDate());
            } else {
                dateText = "";
            }
            this.versionText.setText(LocalizationManager.getInstance().translateString("GT_UPDATE_VERSION") + " " + this.book.getVersion() + " - " + dateText);
        }

        // The isRegistered check keeps repeated binds from registering this holder on the bus
        // twice.
        if(!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }

        refreshButton();
    }

    /**
     * Cancels the download keyed by the update's id, not the book's. Does nothing when no update
     * is pending.
     */
    public void cancelUpdate() {
        if (book.getUpdateAvailable() != null) {
            DownloadManager.getInstance().cancelDownload(book.getUpdateAvailable().getId());
        }
    }

    public Book getBook() {
        return book;
    }

    public View getView() {
        return view;
    }

    /**
     * The state is read fresh on each click, so the action matches what events may have changed
     * since the last redraw. States 0 and 3 do nothing.
     */
    @Override
    public void onClick(View v) {
        int state = this.getState();

        switch (state) {
            case 1: {
                if (this.activity != null) {
                    this.activity.onUpdate(this);
                }
                break;
            }
            case 2: {
                this.cancelUpdate();
                break;
            }
            case 4: {
                openBook2();
                break;
            }
        }
    }

    /**
     * Delivered on the main thread, as refreshButton touches views. matchesId accepts either the
     * book's id or the update's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        if(this.matchesId(event.getId())) {
            this.refreshButton();
        }
    }

    /**
     * After installation the book is reloaded from ContentManager and bound again, so the version
     * line and button reflect the stored record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InstallationEndEvent event) {
        if(this.matchesId(event.getId())) {
            this.bind(ContentManager.getInstance().getBook(event.getId()));
        }
    }


    /**
     * The given color fills the progress bar and its background, the rim uses the theme's
     * secondary color, and the text uses the theme's dark grey. The maximum of 100 and the "%"
     * unit make download progress read as a percentage.
     */
    public void setPrimaryColor(int color) {
        int textColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
        int secondaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().secondaryColor.getValue();

        progressView.setRimWidth(Utils.dpToPx(this.activity, 6));
        progressView.setBarWidth(Utils.dpToPx(this.activity, 4));
        progressView.setAutoTextSize(true);
        progressView.setMaxValue(100);
        progressView.setUnitVisible(true);
        progressView.setBarColor(color);
        progressView.setRimColor(secondaryColor);
        progressView.setFillCircleColor(0xa0ffffff);
        progressView.setTextColor(textColor);
        progressView.setUnitColor(textColor);
        progressView.setUnit("%");
        progressBarBg.setBackgroundColor(color);
    }

    /**
     * Acts only when an update exists and is not yet installed. With updateAllContent false the
     * update starts without a connectivity check. With it true, a connection is required, and
     * otherwise a network-unavailable toast is shown.
     */
    public void updateBook(boolean updateAllContent) {
        if (book.getUpdateAvailable() != null && !book.getUpdateAvailable().isInstalled()) {
            if (!updateAllContent || ConnectivityService.isConnected()) {
                ContentManager.getInstance().updateBook(UsersManager.getInstance().getUserId(), book.getId());
            } else {
                Toast.makeText(this.activity, StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns false until bind has set a book. Otherwise an id matches if it equals the book's id
     * or the pending update's id.
     */
    private boolean matchesId(String id) {
        return this.book != null && (this.book.getId().equals(id) || (this.book.getUpdateAvailable() != null && this.book.getUpdateAvailable().getId().equals(id)));
    }
}
