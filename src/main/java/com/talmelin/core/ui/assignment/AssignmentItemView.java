/*
 * Renders one assignment card: cover, title, author, description, due date, mode, content counts,
 * reading progress, a download or open button, a report button and an overflow menu. The
 * constructor inflates the card layout into this LinearLayout, onFinishInflate looks up the
 * children and styles them from the app theme config, and setData loads the book for the
 * assignment's module and an AssignmentHelper, which decides the actions, labels and status shown.
 * initializeViews fills the card once both assignment and book are set. After that,
 * updateDownloadInstallation refreshes the progress ring, buttons, band and status line whenever
 * the book's download or installation state changes. Clicks go to the helper or to the report and
 * detail activities, or uninstall the book.
 */
package com.talmelin.core.ui.assignment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmelin.core.R;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppTheme;
import com.talmelin.core.database.core.IDatabaseLMSAnswers;
import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.stats.BookStats;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.assignmentdetails.AssignmentDetailActivityGeneric;
import com.talmelin.core.ui.widgets.circleprogressview.CircleProgressView;
import com.talmelin.core.ui.widgets.circleprogressview.TextMode;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.HtmlUtils;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AssignmentItemView extends LinearLayout {

    private Assignment assignment;
    private Book book;
    private AssignmentHelper helper;
    private ConfigApp config;

    private boolean hasReportLink;
    private int bandColor;
    private int defaultBandColor;
    private int fallbackColor;

    private TextView coverStatus;
    private ImageView blurredCover;
    private ImageView cover;
    private TextView title;
    private TextView author;
    private TextView description;
    private ProgressBar progressBar;
    private TextView progressStateLabel;
    private TextView progressPercent;
    private TextView dueDate;
    private TextView modeLabel;
    private TextView countContents;
    private TextView contentsLabel;
    private CircleProgressView downloadProgress;
    private Button actionButton;
    private Button downloadButton;
    private Button resultsButton;
    private TextView actionStatus;

    private ImageView dotMenu;

    public AssignmentItemView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public AssignmentItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        inflateLayout(context);
    }

    public AssignmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Inflates the card layout with this view as parent, so the children are attached directly to
     * it.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.assignment_recycler_item, this);
        config = ConfigManager.getInstance().getConfigApp();
    }

    /**
     * Android calls this after this view is inflated from XML, and it is the only place the child
     * fields are assigned, so a card built only through a constructor in code keeps null children.
     * Colors and typefaces come from the configured theme, and the buttons are tinted with the
     * primary or secondary color. The final initializeViews call returns at once unless setData
     * already supplied an assignment and a book.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ConfigAppTheme theme = ConfigManager.getInstance().getConfigApp().theme.getTheme();

        setBackgroundColor(ConfigManager.getInstance().getConfigApp().screens.assignments.templates.generic.backgroundColor.getValue());

        Typeface regularTypeFace = FontManager.getInstance().getTypeFace(getContext() ,theme.fontNormal.getValue());
        Typeface boldTypeFace = FontManager.getInstance().getTypeFace(getContext() ,theme.fontBold.getValue());
        Typeface semiBoldTypeFace = FontManager.getInstance().getTypeFace(getContext() ,theme.fontSemiBold.getValue());

        int darkGreyColor = theme.fontDarkGrey.getValue();
        int greyColor = theme.fontWarmGrey.getValue();
        int primaryColor = theme.primaryColor.getValue();
        int secondaryColor = theme.secondaryColor.getValue();

        // Kept in a field so updateInfosBand can reuse the configured color for its band.
        bandColor = ConfigManager.getInstance().getConfigApp().screens.assignments.statusBandColor.getValue();
        defaultBandColor = bandColor;
        fallbackColor = 0xFFFF8080;


        coverStatus = findViewById(R.id.cover_status_horizontal);
        blurredCover = findViewById(R.id.iv_blurred_cover);
        cover = findViewById(R.id.iv_cover);

        downloadProgress = findViewById(R.id.progressDownload);
        downloadProgress.setRimWidth(Utils.dpToPx(getContext(), 10));
        downloadProgress.setBarWidth(Utils.dpToPx(getContext(), 8));
        downloadProgress.setAutoTextSize(true);
        // With a maximum of 100 and the % unit, the ring shows whatever setValue receives as a
        // percentage.
        downloadProgress.setMaxValue(100f);
        downloadProgress.setUnitVisible(true);
        downloadProgress.setBarColor(ConfigManager.getInstance().getConfigApp().screens.assignments.downloadProgressBarColor.getValue());
        downloadProgress.setRimColor(ConfigManager.getInstance().getConfigApp().screens.assignments.downloadProgressBarBackColor.getValue());
        downloadProgress.setFillCircleColor(ConfigManager.getInstance().getConfigApp().screens.assignments.downloadProgressBackColor.getValue());
        downloadProgress.setSpinBarColor(ConfigManager.getInstance().getConfigApp().screens.assignments.downloadProgressBarColor.getValue());
        downloadProgress.setTextColor(darkGreyColor);
        downloadProgress.setUnitColor(darkGreyColor);
        downloadProgress.setUnit("%");

        title = findViewById(R.id.tv_title);
        author = findViewById(R.id.tv_author);
        description = findViewById(R.id.description);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminate(false);

        progressStateLabel = findViewById(R.id.progressStateLabel);
        progressPercent = findViewById(R.id.progressPercent);
        dueDate = findViewById(R.id.due_date);
        modeLabel = findViewById(R.id.textMode);
        countContents = findViewById(R.id.count_contents);
        contentsLabel = findViewById(R.id.contents);
        actionButton = findViewById(R.id.btAction);
        downloadButton = findViewById(R.id.btDownload);
        actionStatus = findViewById(R.id.action_status);
        resultsButton = findViewById(R.id.btResults);
        // hasReportLink is only set in initializeViews, so unless setData ran first it is still
        // false here and the results button starts hidden; updateLastResultsLink shows it later
        // when a report exists.
        if (!hasReportLink) resultsButton.setVisibility(GONE);

        dotMenu = findViewById(R.id.dotMenu);

        ViewUtils.setTextTypeFace(regularTypeFace, author, progressPercent, dueDate, modeLabel, countContents, contentsLabel, actionStatus);
        ViewUtils.setTextTypeFace(semiBoldTypeFace, title, downloadButton, resultsButton);
        ViewUtils.setTextTypeFace(boldTypeFace, actionButton);
        ViewUtils.setTextColor(greyColor, dueDate, modeLabel, countContents, contentsLabel);
        ViewUtils.setTextColor(darkGreyColor, author, progressPercent);
        ViewUtils.setTextColor(Color.WHITE, actionButton, downloadButton, resultsButton, title);
        ViewUtils.setTextColor(secondaryColor, actionStatus);

        // The band starts visible in the configured color; updateInfosBand later decides its text
        // and whether it stays.
        coverStatus.setVisibility(VISIBLE);
        ColorUtils.setBackgroundViewColors(coverStatus, bandColor, bandColor, 1);
        coverStatus.setTextColor(Color.WHITE);
        ViewUtils.setTextTypeFace(boldTypeFace, coverStatus);

        actionButton.setBackgroundTintList(ColorUtils.forColoredButton(getContext(),primaryColor));
        downloadButton.setBackgroundTintList(ColorUtils.forColoredButton(getContext(),primaryColor));
        resultsButton.setBackgroundTintList(ColorUtils.forColoredButton(getContext(),secondaryColor));

        initializeViews();
    }

    /**
     * Loads the book by the assignment's module id and builds a fresh helper before refilling the
     * views. A recycled card calls this for each new assignment, and initializeViews replaces the
     * click listeners so they act on the new one.
     */
    public void setData(Assignment assignment) {
        this.assignment = assignment;
        book = ContentManager.getInstance().getBook(this.assignment.getModuleId());
        helper = new AssignmentHelper(this.assignment);
        initializeViews();
    }

    protected void initializeViews() {
        // Returns until both a book and an assignment exist, which covers the call from
        // onFinishInflate and a module id with no book.
        if (book == null || assignment == null) return;

        // The report button is offered only when the report label text is non-empty.
        hasReportLink = !TextUtils.isEmpty(StringUtils.getString("GT_CONTENT_SEE_REPORT"));
        progressStateLabel.setText(StringUtils.getString("GT_CONTENT_PROGRESS_STATE_LABEL"));

        blurredCover.setContentDescription(assignment.getTitle() + " " +
                LocalizationManager.getInstance().translateString("GT_BY_ACCESS_LABEL") +
                " " + assignment.getAuthor());

        // Runs before the texts below so the progress ring, buttons, band and status match the
        // book's current state.
        updateDownloadInstallation(book.getId());

        title.setText(assignment.getTitle());
        author.setText(assignment.getAuthor());
        description.setText(HtmlUtils.fromHtml(assignment.getDescription()));

        // The same cover goes into both image views. The first copy gets a translucent black tint
        // (alpha 140 of 255), and both fall back to the default assignment cover.
        ImageUtils.asyncLoadImageIntoImageView(getContext(), ContentManager.getInstance().getCover(book), blurredCover, R.drawable.default_cover_assignment, Color.argb(140,0,0,0), false, true);
        ImageUtils.asyncLoadImageIntoImageView(getContext(), ContentManager.getInstance().getCover(book), cover, R.drawable.default_cover_assignment);

        String dueDatePrefix = StringUtils.getString("GT_CONTENT_DUE_DATE_FORMAT");
        // The localized string is a DateFormat pattern applied to the due date, not plain text
        // placed before it.
        dueDate.setText(DateFormat.format(dueDatePrefix, assignment.getDueDate()).toString());

        String mode = "";
        // Mode 1 shows the evaluation label and mode 0 the training label; any other value leaves
        // the label empty.
        switch (assignment.getMode()) {
            case 1: mode = StringUtils.getString("GT_CONTENT_TYPE_EVALUATION"); break;
            case 0: mode = StringUtils.getString("GT_CONTENT_TYPE_TRAINING"); break;
        }
        modeLabel.setText(mode);

        String countFormat = StringUtils.getString("GT_CONTENT_COUNT_FORMAT");
        // This count is the number of content ids in the book, while contentsLabel below uses the
        // assignment's own count.
        countContents.setText(String.format(countFormat, book.getContentIds().size()));

        updateProgression();
        String next = StringUtils.getString("GT_CONTENT_COUNT_MORE");
        contentsLabel.setText(String.format(next, assignment.getCountContents()));

        // Both buttons share one handler because the helper picks what a click does from the
        // current action type.
        actionButton.setOnClickListener(this::onActionClick);
        downloadButton.setOnClickListener(this::onActionClick);

        if (hasReportLink) {
            resultsButton.setText(Html.fromHtml(StringUtils.getString("GT_CONTENT_SEE_REPORT")));
            resultsButton.setOnClickListener(this::openReport);
        }

        updateLastResultsLink();

        Drawable dotMenuDrawable = dotMenu.getDrawable();
        // mutate gives this view its own drawable state, so the white tint does not spread to
        // other views using the same resource.
        ColorUtils.applyFilterColor(dotMenuDrawable.mutate(), Color.WHITE);
        dotMenu.setContentDescription(LocalizationManager.getInstance().translateString("GT_DESK_SHELF_CONTENTS_CELL_MORE_ACCESS_LABEL"));
        dotMenu.setOnClickListener(this::onMenuClick);
        // Title and cover both open the assignment without the restart flag.
        title.setOnClickListener(this::openAssignmentFromTitle);
        cover.setOnClickListener(this::openAssignmentFromCover);

    }
    private void onActionClick(View v) { helper.onAction(getContext()); }

    private void openAssignmentFromTitle(View v) {helper.openAssignement(getContext(), false);}

    private void openAssignmentFromCover(View v) {helper.openAssignement(getContext(), false);}

    private void openReport(View v) {
        AssignmentReportActivity.startActiviy(getContext(), assignment.getId());
    }

    private void onMenuClick(View v) {
        showMenu(v);
    }

    /**
     * Restart is kept only when the helper allows that entry and is enabled by canRestart. Last
     * results is kept only when the desk report setting is on and is enabled when results exist.
     * Information is never removed, and delete is enabled only for an installed book. The MenuItem
     * references are taken before any removal, so a removed item's reference is simply left
     * unused.
     */
    private void showMenu(View v) {
        final PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenuInflater().inflate(R.menu.assignment_menu, popup.getMenu());

        final MenuItem restart = popup.getMenu().findItem(R.id.restart);
        final MenuItem results = popup.getMenu().findItem(R.id.last_results);
        final MenuItem informations = popup.getMenu().findItem(R.id.infos);
        final MenuItem delete = popup.getMenu().findItem(R.id.uninstall);

        if (!helper.hasMenuRestart()) {
            popup.getMenu().removeItem(R.id.restart);
        } else {
            restart.setTitle(StringUtils.getString("GT_CONTENT_RESTART_BUTTON"));
            restart.setEnabled(helper.canRestart());
        }

        String lastResultsTitle = StringUtils.getString("GT_CONTENT_TRAINING_LAST_RESULTS") ;
        if (ConfigManager.getInstance().getConfigApp().screens.desk.report.getValue()) {
            results.setTitle(lastResultsTitle);
            results.setEnabled(helper.hasResults());
        } else {
            popup.getMenu().removeItem(R.id.last_results);
        }

        informations.setTitle(StringUtils.getString("GT_CONTENT_MENU_ITEM_INFORMATIONS"));

        delete.setTitle(StringUtils.getString("GT_CONTENT_MENU_ITEM_DELETE"));
        delete.setEnabled(book.isInstalled());

        popup.setOnMenuItemClickListener(this::onMenuItemSelected);

        popup.show();
    }

    /**
     * Handles the chosen entry and returns true in every case to mark the click as consumed.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.restart) {
            //Supprime les inputs
            IDatabaseUserInputs userInputs = (IDatabaseUserInputs) DatabaseManager.getManagerByCategory("UserInputs");
            // Deletes the current user's saved inputs stored under the assignment id, then reopens
            // the assignment with the restart flag set to true.
            userInputs.deleteExercisesByUserAndBook(UsersManager.getInstance().getUserId(), assignment.getId());
            helper.openAssignement(getContext(), true);
        } else if (id == R.id.last_results) {
            AssignmentReportActivity.startActiviy(getContext(), assignment.getId());
        } else if (id == R.id.infos) {
            final Intent intent = new Intent(getContext(), AssignmentDetailActivityGeneric.class);
            final List<String> ids = new ArrayList<>();

            // The loop variable hides the assignment field. After the loop, assignment again means
            // this card's assignment, which is sent as the selection among the ids of all
            // assignments.
            for (Assignment assignment : ContentManager.getInstance().getAssignments()) {
                ids.add(assignment.getId());
            }

            intent.putExtra("arg_assignments", new ArrayList<>(ids));
            intent.putExtra("arg_selection", assignment.getId());
            getContext().startActivity(intent);
        } else if (id == R.id.uninstall) {
            // Asks for confirmation only when the book is installed; otherwise choosing the entry
            // does nothing.
            if (book.isInstalled()) {
                LocalizationManager loc = LocalizationManager.getInstance();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(String.format(loc.getString("@GT_ALERTE_DELETE_CONTENT_MSG"), assignment.getTitle()));
                builder.setPositiveButton(loc.getString("@GT_YES"), this::onUninstallConfirmed);
                builder.setNegativeButton(loc.getString("@GT_NO"), AssignmentItemView::onUninstallCancelled);
                builder.create().show();
            }
        }

        return true;
    }


    /**
     * Uninstalls the book for the current user and refreshes the card at once through
     * updateDownloadInstallation, whose id check passes because the id is this card's own book. It
     * then deletes the LMS answers stored under the assignment id and shows a toast naming the
     * assignment.
     */
    private void onUninstallConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();

        String userId = UsersManager.getInstance().getUserId();

        ContentManager.getInstance().uninstallBookForUser(book.getId(), userId);
        updateDownloadInstallation(book.getId());

        IDatabaseLMSAnswers lmsAnswers = (IDatabaseLMSAnswers)DatabaseManager.getManagerByCategory("LMSExercises");
        lmsAnswers.deleteLMSAnswers(userId, assignment.getId());

        Toast.makeText(getContext(),
                String.format(LocalizationManager.getInstance().getString("@GT_ALERT_CONTENT_REMOVED_MSG"), assignment.getTitle()),
                Toast.LENGTH_SHORT)
                .show();
    }

    private static void onUninstallCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Download and cancel-download show the download button, while open, start and continue show
     * the action button, each labelled by the helper. Any other action type leaves both buttons as
     * they were.
     */
    public void updateActionButton() {
        switch (helper.getActionType()) {
            case Download:
            case CancelDownlad:
                actionButton.setVisibility(GONE);
                downloadButton.setVisibility(VISIBLE);
                downloadButton.setText(helper.getActionButtonText());
                break;
            case Open:
            case Start:
            case Continue:
                downloadButton.setVisibility(GONE);
                actionButton.setVisibility(VISIBLE);
                actionButton.setText(helper.getActionButtonText());
                break;
        }

        // Hidden for Download. updateDownloadInstallation calls updateInfosBand right after this,
        // and that call sets the band's final visibility from its text.
        coverStatus.setVisibility(helper.getActionType() == AssignmentHelper.ActionType.Download ? GONE : VISIBLE);
    }

    /**
     * Only updates for this card's book get past the first check. When the book is neither
     * installing nor downloading, the ring is hidden, the module cache is reset and the content
     * count is written again. A canceled download hides the ring. While downloading, the ring
     * shows the download value with its % unit. While installing, it spins with an installation
     * text and no unit. Every path past the id check ends by refreshing the buttons, band and
     * status.
     */
    public void updateDownloadInstallation(String bookId) {

        if (!book.getId().equals(bookId)) return;

        if (!book.isInstalling() && !book.isDownloading()) {
            if (downloadProgress != null) downloadProgress.setVisibility(GONE);
            assignment.resetModuleCache();
            String countFormat = StringUtils.getString("GT_CONTENT_COUNT_FORMAT");
            countContents.setText(String.format(countFormat, book.getContentIds().size()));
        } else {
            if (book.isDownloadCanceled()) {
                downloadProgress.setVisibility(GONE);
            }
            else {
                if (downloadProgress != null) {
                    downloadProgress.setVisibility(VISIBLE);
                    if (book.isDownloading()) {
                        downloadProgress.stopSpinning();
                        downloadProgress.setTextMode(TextMode.VALUE);
                        downloadProgress.setUnitVisible(true);
                        downloadProgress.setValue(book.getDownloadProgress());
                    } else if (book.isInstalling()) {
                        downloadProgress.spin();
                        downloadProgress.setTextMode(TextMode.TEXT);
                        downloadProgress.setShowTextWhileSpinning(true);
                        downloadProgress.setText(StringUtils.getString("Installation"));
                        downloadProgress.setUnitVisible(false);

                    }

                }
            }
        }
        updateActionButton();
        updateInfosBand();
        updateStatus();
    }

    public void updateInfosBand() {
        String status = "";
        int bandColor = 0;


        // The band text appears only when the helper's action is Download and the assignment has
        // no module stats. In every other case the status stays empty and the color 0, and the
        // band is hidden. The local bandColor hides the field of the same name.
        if (helper.getActionType() == AssignmentHelper.ActionType.Download && assignment.getModuleStats() == null) {
            status = StringUtils.getString("GT_CONTENT_BAND_NEW");
            bandColor = this.bandColor;
        }

        coverStatus.setText(status);
        ColorUtils.setBackgroundViewColors(coverStatus, bandColor, bandColor, 1);
        coverStatus.setVisibility(status.isEmpty() ? GONE : VISIBLE);
    }

    public void updateLastResultsLink() {

        // Shown only when a report label exists and the assignment says a report can be viewed.
        if (hasReportLink && assignment.hasViewReport(true)) {
            resultsButton.setVisibility(VISIBLE);
        } else {
            resultsButton.setVisibility(GONE);
        }
    }

    public void updateProgression() {

        // Server statistics take priority; when there are none, the assignment's local module
        // stats are used.
        final APIStatisticsResponse.ContentStat stats = StatsManager.getInstance().getAssignmentStats(assignment.getId());

        if (stats != null) {
            // A missing server total is written onto the stats object itself, using the
            // assignment's content count, so later reads of that object see it too.
            if (stats.statistics.pages_total == null) stats.statistics.pages_total = assignment.getCountContents();
            progressBar.setMax(stats.statistics.pages_total);
            int pagesRead = stats.statistics.pages_read == null ? 0 : stats.statistics.pages_read;
            // percentage of pages read
            float progress = pagesRead * 100f / (float) (stats.statistics.pages_total);
            progressBar.setProgress(pagesRead);
            progressPercent.setText(progress + "%");

            LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.assignment_progress);
            ClipDrawable d = (ClipDrawable) drawable.findDrawableByLayerId(android.R.id.progress);
            // The finish color applies only when progress equals exactly 100; otherwise the normal
            // progress color is used. SRC mode replaces the clip layer's pixels with that color.
            d.setColorFilter((progress == 100 ? ConfigManager.getInstance().getConfigApp().screens.assignments.progressBarFinishColor.getValue() : ConfigManager.getInstance().getConfigApp().screens.assignments.progressBarColor.getValue()), PorterDuff.Mode.SRC);
            progressBar.setProgressDrawable(drawable);
        }
        else {
            progressBar.setMax(assignment.getCountContents());
            BookStats bookStats = assignment.getModuleStats();
            if (bookStats != null) {
                // Progression is read before resetStatsCache, and the bar uses the number of read
                // pages against the assignment's content count.
                int progression = assignment.getProgression();
                assignment.resetStatsCache();
                progressBar.setProgress(bookStats.pagesRead.size());
                progressPercent.setText(progression + "%");

                LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.assignment_progress);
                ClipDrawable d = (ClipDrawable) drawable.findDrawableByLayerId(android.R.id.progress);
                d.setColorFilter((progression == 100 ? ConfigManager.getInstance().getConfigApp().screens.assignments.progressBarFinishColor.getValue() : ConfigManager.getInstance().getConfigApp().screens.assignments.progressBarColor.getValue()), PorterDuff.Mode.SRC);
                progressBar.setProgressDrawable(drawable);
            } else {
                // With no stats at all, the bar is empty and the text is 0%.
                progressBar.setProgress(0);
                progressPercent.setText("0%");
            }
        }


    }

    /**
     * Writes the status suffix: empty for None, the delay formatted into the GT_CONTENT_DELAY text
     * for Delay, and the pending-correction text for ReportAvailable. The leading dash is joined
     * into the format string itself.
     */
    public void updateStatus() {
        switch (helper.getStatus()) {
            case None: actionStatus.setText(""); break;
            case Delay:
                actionStatus.setText(String.format(" - " + StringUtils.getString("GT_CONTENT_DELAY"), assignment.getDelay()));
                break;
            case ReportAvailable: actionStatus.setText(" - " + StringUtils.getString("GT_CONTENT_PENDING_CORRECTION")); break;
        }
    }
}
