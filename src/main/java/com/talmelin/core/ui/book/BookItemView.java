/*
 * Shows one book as a row or card: cover, title, "new"/"update" chips, a download, progress or
 * open control, and a license-expiry banner. After layout inflation, setData gives the view a book
 * and builds a BookHelper, and that helper's main action decides which controls are visible and
 * what each click does. The view listens on the shared event bus while attached, and download,
 * installation, change and purchase events re-run updateUI. updateUI redraws the action control,
 * the chips, the expiry banner and the download percentage. The menu button is passed on to a
 * BookItemListener set by the owner.
 */
package com.talmelin.core.ui.book;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.Chip;
import com.talmelin.core.R;
import com.talmelin.core.events.content.BookChangeEvent;
import com.talmelin.core.events.download.DownloadEvent;
import com.talmelin.core.events.inapp.BookBoughtEvent;
import com.talmelin.core.events.installation.InstallationEvent;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LicenseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.desk.items.shelf.BookHelper;
import com.talmelin.core.ui.widgets.GtUI.GtButton;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.ImageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookItemView extends ConstraintLayout {

    /**
     * Callback for the owner; it receives the book currently bound to this view, which may be null
     * if setData was never called.
     */
    public interface BookItemListener {
        void onMenu(Book book);
    }

    private Book currentBook;
    private BookItemListener listener;
    /**
     * Rebuilt on every setData, so clicks and state checks always use the helper for the latest
     * book. It is null before the first setData, and every click handler dereferences it.
     */
    private BookHelper bookHelper;

    private ImageView coverView;
    private Chip newChip;
    private Chip updateChip;
    private TextView titleView;
    private ImageView menuButton;
    private ImageView downloadButton;
    private View downloadProgressView;
    private ProgressBar progressBar;
    private TextView progressText;
    private GtButton openButton;
    private View licenseExpView;
    private ImageView licenseExpIcon;
    private TextView licenseExpMessage;


    public BookItemView(Context context) {
        super(context);
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation, so findViews must run before the listeners
        // are set and before localization walks the view tree.
        super.onFinishInflate();
        findViews();
        setupClickListeners();
        LocalizationManager.getInstance().localizeView(this);
        // Registration also happens here so events are received even before the view is attached.
        // The isRegistered guard matters because EventBus rejects registering the same subscriber
        // twice, and onAttachedToWindow registers again.
        if (!EventsManager.getEventBus().isRegistered(this)) EventsManager.getEventBus().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventsManager.getEventBus().isRegistered(this)) EventsManager.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the bus from holding the view and updating it after it
        // leaves the screen; reattaching registers it again.
        if (EventsManager.getEventBus().isRegistered(this)) EventsManager.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    private void findViews() {
        coverView = findViewById(R.id.cover);
        newChip = findViewById(R.id.chipNew);
        updateChip = findViewById(R.id.chipUpdate);
        titleView = findViewById(R.id.title);
        menuButton = findViewById(R.id.menu);
        downloadButton = findViewById(R.id.download);
        downloadProgressView = findViewById(R.id.download_progress);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progress);
        openButton = findViewById(R.id.open);
        licenseExpView = findViewById(R.id.licenseExp);
        licenseExpIcon = findViewById(R.id.iconLicenseExp);
        licenseExpMessage = findViewById(R.id.msgLicenseExp);
    }

    private void setupClickListeners() {
        menuButton.setOnClickListener(view -> onMenuButtonClicked(view));
        downloadButton.setOnClickListener(view -> onDownloadClicked(view));
        downloadProgressView.setOnClickListener(view -> onCancelDownloadClicked(view));
        coverView.setOnClickListener(view -> onCoverClicked(view));
        openButton.setOnClickListener(view -> onOpenClicked(view));

        // Tints are applied here, and again each time update() is called.
        ColorUtils.imageViewColorFilter(downloadButton, getResources().getColor(R.color.HighEmphasis));
        ColorUtils.imageViewColorFilter(menuButton, getResources().getColor(R.color.HighEmphasis));
        ColorUtils.imageViewColorFilter(licenseExpIcon, getResources().getColor(R.color.gt_red));
    }

    private void onCancelDownloadClicked(View view) {
        bookHelper.doCancelDownload(DeskActivityGeneric.getCurrentActivity().getSupportFragmentManager());
    }

    /**
     * A tap on the cover opens the book only when opening is the helper's main action; for any
     * other action (download, buy, cancel) it shows the book's details instead.
     */
    private void onCoverClicked(View view) {
        switch (bookHelper.getMainAction()) {
            case Open:
                bookHelper.onMainAction(DeskActivityGeneric.getCurrentActivity());
                break;

            default:
                bookHelper.onInfos();
                break;
        }
    }

    private void onOpenClicked(View view) {
        // The open button also serves as the buy button, which is why both actions are forwarded;
        // other action types do nothing here.
        if (bookHelper.getMainAction() == BookHelper.ActionType.Open || bookHelper.getMainAction() == BookHelper.ActionType.Buy) {
            bookHelper.onMainAction(DeskActivityGeneric.getCurrentActivity());
        }
    }

    /**
     * Must be called after inflation, because bindBook writes to the views found in
     * onFinishInflate.
     */
    public void setData(Book book) {
        this.currentBook = book;
        bookHelper = new BookHelper(book, DeskActivityGeneric.getCurrentActivity());
        bindBook();
    }

    public void setListener(BookItemListener listener) {
        this.listener = listener;
    }

    private void onMenuButtonClicked(View view) {
        notifyMenuListener(view);
    }

    private void notifyMenuListener(View view) {
        if (listener != null) {
            listener.onMenu(currentBook);
        }
    }

    private boolean matchesId(String id) {
        if (currentBook == null) return false;
        // An id matches either the bound book or its pending update, so events about downloading
        // an update still refresh this row.
        return (currentBook.getId().equals(id) || (currentBook.getUpdateAvailable() != null && currentBook.getUpdateAvailable().getId().equals(id)));
    }

    private void onDownloadClicked(View view) {
        bookHelper.onMainAction(DeskActivityGeneric.getCurrentActivity());
    }

    /**
     * Swaps the view over to the update's Book object. If there is no pending update, it does
     * nothing.
     */
    public void contentUpdated() {
        if(currentBook.getUpdateAvailable() == null) {
            return;
        }
        setData(currentBook.getUpdateAvailable());
    }

    public void update() {
        setupClickListeners();
    }

    public void updateActionButton() {
            // Only one of the three controls stays visible for a given action. Any other action
            // type leaves the visibility from the previous call unchanged.
            switch (bookHelper.getMainAction()) {
                case Buy:
                case Open:
                    downloadProgressView.setVisibility(GONE);
                    downloadButton.setVisibility(GONE);
                    openButton.setVisibility(VISIBLE);
                    openButton.setText(bookHelper.getMainActionString(true));
                    break;

                case Download:
                    downloadProgressView.setVisibility(GONE);
                    downloadButton.setVisibility(VISIBLE);
                    openButton.setVisibility(GONE);
                    break;

                case CancelDownlad:
                    downloadProgressView.setVisibility(VISIBLE);
                    downloadButton.setVisibility(GONE);
                    openButton.setVisibility(GONE);
                    break;

                default:
                    break;
            }
    }


    public void updateCover() {
        String cover = ContentManager.getInstance().getCover(currentBook);
        ImageUtils.asyncLoadImageIntoImageView(getContext(), cover, coverView, R.drawable.default_cover_book);
    }

    public void updateInfosBand() {
        // The "new" chip shows for a book that has never been opened, unless it still has to be
        // bought. A pending update then overrides this: the update chip replaces the new chip.
        newChip.setVisibility((!currentBook.isOpened() && bookHelper.getMainAction() != BookHelper.ActionType.Buy)? View.VISIBLE : View.GONE);
        if (currentBook.getUpdateAvailable() != null) {
            newChip.setVisibility(View.GONE);
            updateChip.setVisibility(View.VISIBLE);
        } else
            updateChip.setVisibility(View.GONE);
    }

    public void updateLicenseExpInfo() {
        Long time = LicenseManager.getInstance().getExpirationTime(currentBook.getProjectId());
        // A zero expiration hides the banner with INVISIBLE, not GONE, so the row keeps its
        // height.
        if(time == 0){
            licenseExpView.setVisibility(View.INVISIBLE);
        }else {
            licenseExpView.setVisibility(View.VISIBLE);

            // Integer division truncates toward zero, so a value from -3599 to 3599 becomes 0.
            // Such a value is shown as "0 hour" and not as expired; only -3600 or lower counts as
            // expired.
            time = time / 3600;
            String messageExp;
            if(time < 0){
                messageExp = LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_EXPIRED");
            }else{
                if(time < 1){
                    messageExp = String.format("%d %s", time, LocalizationManager.getInstance().translateString("GT_HOUR"));
                }else if(time < 24){
                    messageExp = String.format("%d %s", time, LocalizationManager.getInstance().translateString("GT_HOURS"));
                }else{
                    // From 24 units up the count is rounded to days. For example, 200000 / 3600 =
                    // 55, and 55 / 24.0 = 2.29 rounds to 2, which gives "2" with the plural day
                    // label; 30 rounds to 1, which gives the singular label.
                    time = Math.round(time / 24.0);
                    messageExp = String.format("%d %s", time, time > 1 ? LocalizationManager.getInstance().translateString("GT_DAYS") : LocalizationManager.getInstance().translateString("GT_DAY"));
                }
            }
            licenseExpMessage.setText(messageExp);
        }
    }

    public void updateUI(String id) {
        // Ignores ids that belong to neither the bound book nor its update.
        if (!matchesId(id))
            return;
        Log.d("STATE", currentBook.getTitle() + ":\n" + "\tState: " + bookHelper.getMainAction() + "\n" + "\tisInstalled: " + currentBook.isInstalled() + "\n" + "\thasUpdate: " + (currentBook.getUpdateAvailable() != null));
        updateActionButton();
        updateInfosBand();
        updateLicenseExpInfo();

        int progress = 0;
        // Only the cancel-download state needs the percentage text; every other state is fully
        // handled by updateActionButton.
        switch (bookHelper.getMainAction()) {
            case CancelDownlad:
                if (downloadProgressView == null)
                    break;
                if (currentBook.isDownloadCanceled())
                    downloadProgressView.setVisibility(View.GONE);
                else {
                    downloadProgressView.setVisibility(View.VISIBLE);
                    // The book's own download comes first, then the update's download. Installing
                    // shows 100 because the download has finished; if none of these apply, 0% is
                    // shown.
                    if (currentBook.isDownloading())
                        progress = currentBook.getDownloadProgress();
                    else if (currentBook.getUpdateAvailable() != null && currentBook.getUpdateAvailable().isDownloading())
                        progress = currentBook.getUpdateAvailable().getDownloadProgress();
                    else if (currentBook.isInstalling())
                        progress = 100;
                    progressText.setText(progress + "%");
                }
                break;
        }
    }

    private void bindBook() {
        if (currentBook == null)
            return;
        String cover = ContentManager.getInstance().getCover(currentBook);
        ImageUtils.asyncLoadImageIntoImageView(getContext(), cover, coverView, R.drawable.default_cover_book);

        titleView.setText(currentBook.getHtmlTitle());
        // Passing the book's own id always passes matchesId, so binding redraws every part of the
        // view.
        updateUI(currentBook.getId());
        // Localization runs after the texts are set.
        LocalizationManager.getInstance().localizeView(this);

        //Accessibility
        downloadButton.setContentDescription(LocalizationManager.getInstance().translateString("GT_CONTENT_DOWNLOAD_BUTTON") + " " + currentBook.getTitle());
        if (coverView != null) {
            coverView.setContentDescription(
                    currentBook.getTitle() + " " + LocalizationManager.getInstance().translateString("GT_BY_ACCESS_LABEL") + " " + currentBook.getAuthor()
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        // The event's payload is not inspected; any download event refreshes this view, and
        // updateUI redraws it from the book's current state.
        updateUI(currentBook.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InstallationEvent event) {
        updateUI(currentBook.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookChangeEvent event) {
        updateUI(currentBook.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookBoughtEvent event) {
        // Purchase events carry a project id, so they are compared with the book's project id and
        // not with its book id.
        if (event.getId().equals(currentBook.getProjectId()))
            updateUI(currentBook.getId());
    }
}
