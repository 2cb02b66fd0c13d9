/*
 * Shows a detail screen for one book: cover, title, author, an HTML description, size on disk and
 * free space, licenses, counts of notes, highlights and bookmarks, and reading statistics.
 * onCreate reads the book id from the launching intent and passes it to loadBook, which fetches
 * the book, its stats and a BookHelper; bindBook then fills the views and wires the click
 * listeners. The two action buttons follow the BookHelper's current main action and are redrawn by
 * updateActionButtons after clicks and on download, installation and purchase events handled on
 * the main thread. When an installed update or a replacement arrives for the shown book, loadBook
 * runs again with the new id. Fields book, bookStat and bookHelper are set together, so code that
 * finds book non-null can use bookHelper.
 */
package com.talmelin.core.ui.bookdetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.content.BookUpdateEvent;
import com.talmelin.core.events.download.DownloadEvent;
import com.talmelin.core.events.inapp.BookBoughtEvent;
import com.talmelin.core.events.inapp.PurchaseErrorEvent;
import com.talmelin.core.events.inapp.PurchaseValidationEvent;
import com.talmelin.core.events.installation.InstallationEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LicenseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.userinputs.BookmarkManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.licenses.LicensePackInfo;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.stats.BookStats;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.ui.GtAlertDialogs;
import com.talmelin.core.ui.desk.items.shelf.BookHelper;
import com.talmelin.core.ui.userinputs.UserInputItem;
import com.talmelin.core.ui.userinputs.UserInputsUtils;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.InAppHelper;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.text.StringEscapeUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen that binds one book's details and reacts to bus events about that book; the book id comes
 * from the ARG_BOOK_ID intent extra.
 */
public class BookInfosActivity extends BaseActivity {

    /**
     * ATTRIBUTES
     */
    // Constants
    public static final String ARG_BOOK_ID = "bookId";
    // Views
    private BookInfosViews views;
    // Members
    private Book book;
    /**
     * Id last passed to loadBook; it can point to a book that ContentManager does not know, in
     * which case book stays null.
     */
    private String bookId;
    /**
     * Decides which action the buttons offer and performs it; null exactly when book is null.
     */
    private BookHelper bookHelper;
    /**
     * Reading statistics for the book's project, or null; refreshUserInputStats hides the stats
     * section when this is null or has no time spent.
     */
    private APIStatisticsResponse.BookStat bookStat;
    /**
     * Kept only while licenses are shown; replaced each time populateLicenses finds licenses.
     */
    private BookLicensesAdapter licensesAdapter;

    /**
     * ACTIVITY LIFE CYCLE
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BASE VIEW
        super.onCreate(savedInstanceState);
        // If a restart is needed the method stops before any layout is inflated, so views stays
        // null; book also stays null, which makes refreshUserInputStats in onResume return at
        // once.
        if (needRestartApp()) {
            return;
        }

        // SET CONTENT VIEW
        this.setContentView(R.layout.book_infos_activity);

        // VIEWS
        this.views = findViews();

        // ACTION BAR
        this.setupActionBar(true);
        // Localized label read by accessibility services for the back arrow; setupActionBar must
        // run first so the support action bar exists.
        this.getSupportActionBar().setHomeActionContentDescription(LocalizationManager.getInstance().translateString("GT_DETAIL_BACK_BUTTON_ACCESS_LABEL"));
        this.setActionBarTitle(StringUtils.getString("GT_CONTENT_DETAILS_TITLE"));

        // BOOK
        Intent intent = this.getIntent();
        // Without an intent the id is an empty string, and loadBook then proceeds with whatever
        // ContentManager returns for it.
        String id = intent != null ? intent.getStringExtra(ARG_BOOK_ID) : "";
        this.loadBook(id);

    }

    @Override
    public void onResume() {
        // Counts are refreshed on every resume so that notes, highlights or bookmarks changed in
        // the screens opened from here show up when the user comes back.
        super.onResume();
        this.refreshUserInputStats();
    }

    /**
     * VIEWS CLASS
     */
    class BookInfosViews {
        /**
         * Each field is looked up once in findViews after setContentView; licenseList is
         * package-visible while the others are public.
         */
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public TextView author;
        public GtButton mainAction;
        public GtButton secondaryAction;
        public View activity;
        public View notes;
        public View highlights;
        public View bookmarks;
        public TextView bookmarkTextView;
        public TextView noteTextView;
        public TextView highlightTextView;
        public ImageView noteImageView;
        public ImageView highlightImageView;
        public ImageView bookmarkImageView;
        public View stats;
        public TextView readingTimeValue;
        public TextView pagesReadValue;
        public TextView lastOpenValue;
        public WebView descriptionText;
        public View inAppLoader;
        public TextView sizeBook;
        public TextView sizeDevice;
        public View licenses;
        RecyclerView licenseList;
    }

    /**
     * Must be called after setContentView, since each lookup searches the inflated
     * book_infos_activity layout.
     */
    private BookInfosViews findViews() {
        BookInfosViews views = new BookInfosViews();
        views.cover = findViewById(R.id.cover);
        views.title = findViewById(R.id.title);
        views.subtitle = findViewById(R.id.subtitle);
        views.mainAction = findViewById(R.id.main_action);
        views.secondaryAction = findViewById(R.id.secondary_action);
        views.activity = findViewById(R.id.activity);
        views.author = findViewById(R.id.author);
        views.notes = findViewById(R.id.notes);
        views.highlights = findViewById(R.id.highlights);
        views.bookmarks = findViewById(R.id.bookmarks);
        views.bookmarkTextView = findViewById(R.id.bookmark_text_view);
        views.noteTextView = findViewById(R.id.note_text_view);
        views.highlightTextView = findViewById(R.id.highlight_text_view);
        views.noteImageView = findViewById(R.id.note_image_view);
        views.highlightImageView = findViewById(R.id.highlight_image_view);
        views.bookmarkImageView = findViewById(R.id.bookmark_image_view);
        views.stats = findViewById(R.id.stats);
        views.readingTimeValue = findViewById(R.id.reading_time_value);
        views.pagesReadValue = findViewById(R.id.pages_read_value);
        views.lastOpenValue = findViewById(R.id.last_open_value);
        views.descriptionText = findViewById(R.id.description_text);
        views.inAppLoader = findViewById(R.id.inAppLoader);
        views.sizeBook = findViewById(R.id.size_book);
        views.sizeDevice = findViewById(R.id.size_device);
        views.licenses = findViewById(R.id.licenses);
        views.licenseList = findViewById(R.id.license_list);
        return views;
    }


    /**
     * USERS ACTIONS
     */
    @Override
    public void setUI() {

    }

    /**
     * Redraws both buttons from the helper's current main action. Buy and Download show only the
     * main button; CancelDownlad hides it and shows the cancel text on the secondary button; Open
     * shows the main button and adds an update button only when the book has an update available.
     */
    public void updateActionButtons() {
        switch (bookHelper.getMainAction()) {
            case Buy: {
                views.mainAction.setVisibility(View.VISIBLE);
                views.mainAction.setText(bookHelper.getMainActionString(false));
                views.secondaryAction.setVisibility(View.GONE);
                break;
            }
            case Download: {
                views.mainAction.setVisibility(View.VISIBLE);
                views.mainAction.setText(bookHelper.getMainActionString(false));
                views.secondaryAction.setVisibility(View.GONE);
                break;
            }
            case CancelDownlad: {
                views.mainAction.setVisibility(View.GONE);
                views.secondaryAction.setVisibility(View.VISIBLE);
                views.secondaryAction.setText(bookHelper.getMainActionString(false));
                break;
            }
            case Open: {
                views.mainAction.setVisibility(View.VISIBLE);
                views.mainAction.setText(bookHelper.getMainActionString(false));
                // The secondary button doubles as the update trigger; onSecondaryActionClicked
                // checks the same condition before starting the update.
                if (book.getUpdateAvailable() != null) {
                    views.secondaryAction.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_BUTTON_UPDATE"));
                    views.secondaryAction.setVisibility(View.VISIBLE);
                } else {
                    views.secondaryAction.setVisibility(View.GONE);
                }
                break;
            }
        }
    }


    /**
     * Buy, Download and Open all go through the helper, and the buttons are redrawn right after
     * because the action may have changed the helper's state.
     */
    private void onMainActionClicked() {
        switch (bookHelper.getMainAction()) {
            case Buy:
            case Download:
            case Open: {
                bookHelper.onMainAction(this);
                this.updateActionButtons();
                break;
            }
        }
    }

    /**
     * The secondary button means cancel while downloading and update once the book can be opened;
     * other states do nothing here.
     */
    private void onSecondaryActionClicked() {
        switch (bookHelper.getMainAction()) {
            case CancelDownlad: {
                bookHelper.onMainAction(this);
                this.updateActionButtons();
                break;
            }
            case Open: {
                if (book.getUpdateAvailable() != null) {
                    // Space is checked first, then connectivity, so an offline user with too
                    // little space sees the space alert rather than the network toast.
                    if (FileUtils.notEnoughDiskSpace(ContentManager.getInstance().spaceNeededForBookUpdate(book.getId()))) {
                        GtAlertDialogs.alertNoEnoughSpaceAvailable(getSupportFragmentManager());
                    } else {
                        if (ConnectivityService.isConnected()) {
                            ContentManager.getInstance().updateBook(UsersManager.getInstance().getUserId(), book.getId());
                        } else {
                            Toast.makeText(this, StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Runs whether or not the update started, so the buttons always match the helper's
                // state after the click.
                this.updateActionButtons();
                break;
            }
        }
    }


    /**
     * USERS ACTION
     */
    private void onMainButtonClick(View view) {

        // Listener target wired in bindBook; it ignores the clicked view.
        this.onMainActionClicked();
    }

    private void onSecondaryButtonClick(View view) {
        this.onSecondaryActionClicked();
    }


    private void onNoteClick(View view) {
        // Notes, highlights and bookmarks are keyed by the book's project id, not its book id,
        // which is also what refreshUserInputStats counts by.
        this.onUserInputsNoteClick(book.getProjectId());
    }

    private void onHighlightClick(View view) {
       this.onUserInputsHighlightClick(book.getProjectId());
    }

    private void onBookmarkClick(View view) {
       this.onUserInputsBookmarkClick(book.getProjectId());
    }



    /**
     * BIND
     */
    private void loadBook(String id) {
        // BOOK ID
        this.bookId = id;

        // BOOK
        this.book = ContentManager.getInstance().getBook(this.bookId);
        // Stats and helper are reset to null for an unknown id so no stale data from a previously
        // shown book survives a reload.
        if (this.book != null) {
            this.bookStat = StatsManager.getInstance().getBookStats(book.getProjectId());
            this.bookHelper = new BookHelper(this.book, this);
        } else {
            this.bookStat = null;
            this.bookHelper = null;
        }

        // BIND
        this.bindBook(null);
    }

    /**
     * Does nothing when no book is loaded, leaving the layout's defaults visible; the
     * savedInstanceState argument is not read. It can run again on an already bound screen, as
     * after a purchase, so every step overwrites earlier values.
     */
    private void bindBook(Bundle savedInstanceState) {

        // BOOK VALIDITY
        if (this.book == null) {
            // Every step below dereferences book, so this guard is required.
            return;
        }

        // CALLBACKS
        this.views.mainAction.setOnClickListener(v -> {
            onMainButtonClick(v);
        });

        this.views.secondaryAction.setOnClickListener(v -> {
            onSecondaryButtonClick(v);
        });

        this.views.notes.setOnClickListener(v -> {
            onNoteClick(v);
        });

        this.views.highlights.setOnClickListener(v -> {
            onHighlightClick(v);
        });

        this.views.bookmarks.setOnClickListener(v -> {
            onBookmarkClick(v);
        });

        // BOOK COVER
        ImageUtils.asyncLoadImageIntoImageView(this, ContentManager.getInstance().getCover(this.book), this.views.cover, R.drawable.default_cover_book);

        // BOOK TITLE
        this.views.title.setText(book.getHtmlTitle());

        // A blank subtitle hides its view; otherwise the HTML form of the subtitle is shown.
        if (StringUtils.isBlank(book.getSubtitle())) {
            this.views.subtitle.setVisibility(View.GONE);
        } else {
            this.views.subtitle.setText(book.getHtmlSubtitle());
        }

        // BOOK AUTHORS
        this.views.author.setText(book.getAuthor());

        // COLORS
        int color = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
        // Labels take the configured theme's primary color while the three icons are tinted with
        // the low-emphasis color.
        ViewUtils.setTextColor(color, this.views.bookmarkTextView, this.views.noteTextView, this.views.highlightTextView);
        int colorLowEmphasis = ContextCompat.getColor(this, R.color.LowEmphasis);
        // mutate gives each icon its own drawable state, so the tint does not spread to other
        // views sharing the same drawable resource.
        ColorUtils.applyFilterColor(this.views.noteImageView.getDrawable().mutate(), colorLowEmphasis);
        ColorUtils.applyFilterColor(this.views.highlightImageView.getDrawable().mutate(), colorLowEmphasis);
        ColorUtils.applyFilterColor(this.views.bookmarkImageView.getDrawable().mutate(), colorLowEmphasis);

        // BOOK DESCRIPTION
        String colorize = "<html><head><style type=\"text/css\">body{color: " + ColorUtils.toCSSColor(getResources().getColor(R.color.MediumEmphasis)) + " !important; }</style></head><body>" + StringEscapeUtils.unescapeHtml4(book.getDescription()) + "</body></html>";
        // Transparent background lets the screen's own background show behind the web content.
        this.views.descriptionText.setBackgroundColor(Color.TRANSPARENT);
        // With a null base URL, relative links or images in the description have no base to
        // resolve against.
        this.views.descriptionText.loadDataWithBaseURL(null, colorize, "text/html", "utf-8", null);

        // BOOK SIZE AND FREE SPACE
        long book = ContentManager.getInstance().getBookSize(this.book.getId());
        // The local long shadows the book field here; a size of 0 is shown as a dash instead of a
        // formatted zero.
        this.views.sizeBook.setText(book == 0 ? "-" : FileUtils.sizeFormatter(book));
        // Free space is read from the device on each bind, so it reflects the moment the screen
        // was bound.
        this.views.sizeDevice.setText(FileUtils.sizeFormatter(FileUtils.getAvailableSize()) + " " + LocalizationManager.getInstance().translateString("GT_SIZE_AVAILABLE"));

        // TRANSLATE
        LocalizationManager.getInstance().localizeView(this.getWindow().getDecorView().getRootView());

        // LICENSES
        this.populateLicenses();


        // BUTTONS
        this.updateActionButtons();

        // STATS
        this.refreshUserInputStats();
    }

    /**
     * Shows the license section only when the project has at least one license; a null or empty
     * list hides it.
     */
    private void populateLicenses() {
        ArrayList<LicensePackInfo> licenses = LicenseManager.getInstance().getLicensesByProjectId(this.book.getProjectId());
        if (licenses != null && licenses.size() != 0) {
            // Sort Licenses
            Collections.sort(licenses, (o1, o2) -> compareLicenses(o1,o2));
            this.licensesAdapter = new BookLicensesAdapter(this, licenses);
            this.views.licenseList.setAdapter(this.licensesAdapter);
            // Each bind builds a new adapter and layout manager, so repeated binds replace rather
            // than append.
            this.views.licenseList.setLayoutManager(new LinearLayoutManager(this));
            this.views.licenses.setVisibility(View.VISIBLE);
        } else {
            this.views.licenses.setVisibility(View.GONE);
        }
    }

    /**
     * In-app licenses and licenses with no end date are pushed first, and the rest are ordered by
     * latest end date first. Example: end dates 100 and 200 give 200 - 100 = 100, a positive
     * value, so the 200 license comes first. If o1 is in-app or open-ended, it wins at once
     * without o2 being looked at.
     */
    private static int compareLicenses(LicensePackInfo o1, LicensePackInfo o2) {
        if (o1.type.equals("inapp") || o1.endDate == 0) {
            return Integer.MIN_VALUE;
        }

        if (o2.type.equals("inapp") || o2.endDate == 0) {
            return Integer.MAX_VALUE;
        }

        return (int) (o2.endDate - o1.endDate);
    }

    /**
     * Fills the three user-input counters and the reading stats panel; called both from bindBook
     * and on every resume.
     */
    private void refreshUserInputStats() {

        // BOOK VALIDITY
        if (this.book == null) {
            return;
        }

        // USER
        String userId = UsersManager.getInstance().getUserId();

        // NB OF NOTES FOR BOOK
        int nbNote = (this.book == null ? 0 : NoteManager.getInstance().loadByUserAndBook(userId, book.getProjectId()).size());

        // NB OF HIGHLIGHTS FOR BOOK
        int nbHighlight = (this.book == null ? 0 : HighlightManager.getInstance().loadByUserAndBook(userId, book.getProjectId()).size());

        // NB OF BOOKMARKS FOR BOOK
        int nbBookmark = (this.book == null ? 0 : BookmarkManager.getInstance().loadByUserAndBook(userId, book.getProjectId()).size());

        // STATS
        this.views.noteTextView.setText(String.format(LocalizationManager.getInstance().translateString("GT_USER_INPUTS_NOTES_COUNT"), nbNote));
        // The translated strings are used as format patterns, so each must contain a placeholder
        // that accepts the integer count.
        this.views.highlightTextView.setText(String.format(LocalizationManager.getInstance().translateString("GT_USER_INPUTS_HIGHLIGHTS_COUNT"), nbHighlight));
        this.views.bookmarkTextView.setText(String.format(LocalizationManager.getInstance().translateString("GT_USER_INPUTS_BOOKMARKS_COUNT"), nbBookmark));

        // READING STAT
        if (this.bookStat != null && this.bookStat.statistics.time_spent > 0) {

            this.views.readingTimeValue.setText(BookStats.timeToString(this.bookStat.statistics.time_spent));
            // With a known total the value reads as read over total, e.g. 12 of 240 pages gives
            // 12/240; with a total of 0 only the read count, 12, is shown.
            int pageRead = this.bookStat.statistics.getReadPages();
            int nbPage = this.bookStat.statistics.getPagesTotal();
            this.views.pagesReadValue.setText(String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_PAGES_READ_VALUE"), (nbPage > 0 ? String.format("%d/%d", pageRead, nbPage) : Integer.toString(pageRead))));
            // Last activity is treated as epoch milliseconds and formatted in UTC using the
            // pattern and language from localization.
            Date lastOpen = new Date(this.bookStat.getLastActivity());
            SimpleDateFormat df = new SimpleDateFormat(StringUtils.getString("GT_CONTENT_DETAILS_DATE_FORMAT"), new Locale(LocalizationManager.getInstance().getCurrentLanguage()));
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.views.lastOpenValue.setText(df.format(lastOpen));
        } else {
            // Without reading time the stats panel is hidden, and the whole activity section is
            // hidden too if there are no notes, highlights or bookmarks either.
            this.views.stats.setVisibility(View.GONE);
            //Account nb of notes, highlights and bookmarks
            if (nbNote == 0 && nbHighlight == 0 && nbBookmark == 0) {
                this.views.activity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * EVENTS
     */
    @Override
    public void onEvent(ConfigChangedEvent event) {

    }

    /**
     * Configuration and language changes are received but ignored here.
     */
    @Override
    public void onEvent(LanguageChangedEvent event) {

    }


    /**
     * BOOK DOWNLOAD EVENT
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        // Every download event is logged before filtering, including those for other books.
        Log.d("UPDATE", "DownloadEvent " + event.getCause().toString() + " Progress" + event.getProgress());
        // Events for other books are ignored; isCurrentBook also accepts the id of the pending
        // update.
        if (!this.isCurrentBook(event.getId())) {
            return;
        }
        updateActionButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InstallationEvent event) {
        // Logged before filtering, like download events.
        Log.d("UPDATE", "InstallationEvent " + event.getCause().toString() + " Progress" + event.getProgress());
        if (!this.isCurrentBook(event.getId())) {
            return;
        }
        // Only the end of an installation can swap the book: if an update was pending, its id
        // replaces the current one and the screen is reloaded for it.
        if (event.getCause() == InstallationEvent.Cause.End) {
            if (this.book.getUpdateAvailable() != null) {
                // Reload book
                Intent intent = getIntent();
                intent.getExtras().clear();
                // The intent now carries the updated book's id, so a re-created activity reading
                // the intent would load the updated book.
                intent.putExtra(ARG_BOOK_ID, this.book.getUpdateAvailable().getId());
                this.loadBook(this.book.getUpdateAvailable().getId());
            } else {
                updateActionButtons();
            }
        } else {
            updateActionButtons();
        }
    }

    /**
     * Matches either the shown book or its pending update, because downloading and installing an
     * update report the update's id.
     */
    private boolean isCurrentBook(String bookId) {
        return this.book != null && (this.book.getId().equals(bookId) || this.book.getUpdateAvailable() != null && this.book.getUpdateAvailable().getId().equals(bookId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookUpdateEvent event) {
        // A replacement for the shown book switches the screen to the new book's id.
        if (this.book != null && event.getOldBook().getId().equals(book.getId())) {
            this.loadBook(event.getNewBook().getId());
        }
    }

    /*
        InApp event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseValidationEvent event) {
        // The in-app loader is visible between the Begin and End states of a purchase validation;
        // other states leave it unchanged.
        switch (event.getState()) {
            case Begin:
                this.views.inAppLoader.setVisibility(View.VISIBLE);
                break;
            case End:
                this.views.inAppLoader.setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookBoughtEvent event) {
        // Purchases are reported by project id; on a match the screen is rebound and a book-added
        // alert is shown.
        if (event.getId().equals(book.getProjectId())) {
            this.bindBook(null);
            GtAlertDialogs.alertBookAdded(this, book);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseErrorEvent event) {
        // Purchase errors are handed to InAppHelper regardless of which book they concern.
        InAppHelper.onInAppError(this, event);
    }

    /*
        USERS INPUTS
     */
    private void onUserInputsBookmarkClick(String projectId) {
        // Each user-input screen is started with the same request code, which onActivityResult
        // checks for.
        UserInputsUtils.displayUserInputsBookmark(this, projectId, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    private void onUserInputsHighlightClick(String projectId) {
       UserInputsUtils.displayUserInputsHighlight(this, projectId, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    private void onUserInputsNoteClick(String projectId) {
       UserInputsUtils.displayUserInputsNote(this, projectId, UserInputsUtils.USER_INPUT_REQUEST_CODE);
    }

    /**
     * When a user-input screen returns OK, the item it picked, read from the result_object extra,
     * opens the book at that item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && requestCode == UserInputsUtils.USER_INPUT_REQUEST_CODE) {
            // The extra must hold a serialized UserInputItem, or this cast fails.
            UserInputItem object = (UserInputItem) intent.getSerializableExtra("result_object");
            UserInputsUtils.openBookWithUserInput(this, object);
        }
    }

}
