/*
 * Renders the header cell of the statistics list: the user's name and avatar over a darkened
 * background image, counts of notes, highlights and bookmarks, and three global reading figures.
 * The constructor looks up each child view once and applies colors, fonts, visibility and click
 * handlers from the app configuration, so those settings last for the life of the holder. bind()
 * refreshes the changing data each time the adapter shows the header: localized texts, avatar,
 * per-user counts and global stats. Taps on the counters post a navigation event on the app event
 * bus, while taps on the avatar, name or profile link open the user profile view.
 */
package com.talmelin.core.ui.desk.items.stats;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.talmelin.core.R;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.managers.userinputs.BookmarkManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.stats.BookStats;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeaderStatsItemViewHolder extends RecyclerView.ViewHolder{

    private Activity activity;

    private RelativeLayout headerLayout;
    private ImageView backgroundImage;
    private LinearLayout contentLayout;

    private LinearLayout avatarLayout;
    private ImageView avatarImageView;
    private TextView avatarTextView;

    private LinearLayout userInputsLayout;
    private RelativeLayout noteLayout, highlightLayout, bookmarkLayout;
    private ImageView noteImageView, highlightImageView, bookmarkImageView;
    private TextView userProfileShortcut, noteTextView, highlightTextView, bookmarkTextView;
    /**
     * Last counts passed to the matching setters; the getters return these stored values rather
     * than querying the managers again.
     */
    private long noteTotal, highlightTotal, bookmarkTotal;

    private LinearLayout allReadingTimeLayout;
    private TextView trResultView, trUnitView;
    private LinearLayout modulesAvgResultsLayout;
    private TextView modAvgResultView, modAvgUnitView;
    private LinearLayout modulesOpenedLayout;
    private TextView modOpenedResultView, modOpenedUnitView;

    HeaderStatsItemViewHolder(Activity activity, View itemView) {
        super(itemView);

        this.activity = activity;
        headerLayout = itemView.findViewById(R.id.stats_header_layout);
        backgroundImage = itemView.findViewById(R.id.stats_header_background_image);
        contentLayout = itemView.findViewById(R.id.stats_header_content_layout);

        avatarLayout = itemView.findViewById(R.id.stats_avatar_layout);
        avatarImageView = itemView.findViewById(R.id.stats_avatar_image_view);
        avatarTextView = itemView.findViewById(R.id.stats_avatar_text_view);

        userInputsLayout = itemView.findViewById(R.id.stats_user_inputs_layout);
        noteLayout = itemView.findViewById(R.id.stats_note_layout);
        noteImageView = itemView.findViewById(R.id.stats_note_image_view);
        noteTextView = itemView.findViewById(R.id.stats_note_text_view);
        highlightLayout = itemView.findViewById(R.id.stats_highlight_layout);
        highlightImageView = itemView.findViewById(R.id.stats_highlight_image_view);
        highlightTextView = itemView.findViewById(R.id.stats_highlight_text_view);
        bookmarkLayout = itemView.findViewById(R.id.stats_bookmark_layout);
        bookmarkImageView = itemView.findViewById(R.id.stats_bookmark_image_view);
        bookmarkTextView = itemView.findViewById(R.id.stats_bookmark_text_view);
        userProfileShortcut = itemView.findViewById(R.id.stats_user_profile_shortcut);

        allReadingTimeLayout = itemView.findViewById(R.id.stats_cell_all_reading_time_layout);
        trResultView = itemView.findViewById(R.id.stats_cell_tr_result_view);
        trUnitView = itemView.findViewById(R.id.stats_cell_tr_unit_view);
        modulesAvgResultsLayout = itemView.findViewById(R.id.stats_cell_modules_avg_results_layout);
        modAvgResultView = itemView.findViewById(R.id.stats_cell_mod_avg_result_view);
        modAvgUnitView = itemView.findViewById(R.id.stats_cell_mod_avg_unit_view);
        modulesOpenedLayout = itemView.findViewById(R.id.stats_cell_modules_opened_layout);
        modOpenedResultView = itemView.findViewById(R.id.stats_cell_mod_opened_result_view);
        modOpenedUnitView = itemView.findViewById(R.id.stats_cell_mod_opened_unit_view);

        // Colors and typefaces are read from the configuration once, here, and bind() never
        // reapplies them, so a configuration change appears only in holders created afterwards.
        int colorHeaderBackground = ConfigManager.getInstance().getConfigApp().screens.stats.backgroundColor.getValue();
        int colorFont = ConfigManager.getInstance().getConfigApp().screens.stats.backgroundContentColor.getValue();
        int colorCellBackground = ConfigManager.getInstance().getConfigApp().screens.stats.backgroundCellColor.getValue();
        int colorUserInputs = ConfigManager.getInstance().getConfigApp().screens.stats.userInputsColor.getValue();
        int colorData = ConfigManager.getInstance().getConfigApp().screens.stats.dataTextColor.getValue();
        int colorLabel = ConfigManager.getInstance().getConfigApp().screens.stats.labelTextColor.getValue();
        Typeface normal = FontManager.getInstance().getTypeFace(activity, ConfigManager.getInstance().getConfigApp().theme.getTheme().fontNormal.getValue());
        Typeface bold = FontManager.getInstance().getTypeFace(activity, ConfigManager.getInstance().getConfigApp().theme.getTheme().fontBold.getValue());

        headerLayout.setBackgroundColor(colorHeaderBackground);

        // The name, counters and profile link are forced to white because they sit over the
        // darkened background image, while the stat cells use the configured data and label
        // colors.
        ViewUtils.setTextColor(Color.WHITE, userProfileShortcut, avatarTextView,
                noteTextView, bookmarkTextView, highlightTextView);
        ViewUtils.setTextTypeFace(normal, avatarTextView,
                noteTextView, bookmarkTextView, highlightTextView);

        ViewUtils.setTextTypeFace(bold, trResultView, modAvgResultView, modOpenedResultView);
        ViewUtils.setTextTypeFace(bold, trUnitView, modAvgUnitView, modOpenedUnitView);
        ViewUtils.setTextColor(colorData, trResultView, modAvgResultView, modOpenedResultView);
        ViewUtils.setTextColor(colorLabel, trUnitView, modAvgUnitView, modOpenedUnitView);

        // mutate() gives each icon its own drawable state, so tinting it white does not change
        // other views that load the same drawable resource.
        ColorUtils.applyFilterColor(noteImageView.getDrawable().mutate(), Color.WHITE);
        ColorUtils.applyFilterColor(highlightImageView.getDrawable().mutate(), Color.WHITE);
        ColorUtils.applyFilterColor(bookmarkImageView.getDrawable().mutate(), Color.WHITE);

        // The icons' backgrounds take the configured user-input color, while the icons themselves
        // stay white.
        ColorUtils.applyFilterColor(noteImageView.getBackground(), colorUserInputs);
        ColorUtils.applyFilterColor(highlightImageView.getBackground(), colorUserInputs);
        ColorUtils.applyFilterColor(bookmarkImageView.getBackground(), colorUserInputs);

        // These listener fields are declared further down, but Java runs field initializers right
        // after super(), before the rest of this constructor body, so they are already assigned
        // here.
        noteLayout.setOnClickListener(noteClickListener);
        highlightLayout.setOnClickListener(highlightClickListener);
        bookmarkLayout.setOnClickListener(bookmarkClickListener);

        // Overlays black at alpha 140 of 255 (about 55%) with SRC_ATOP, so only the image's drawn
        // pixels are darkened and the white text on top stays readable.
        backgroundImage.setColorFilter(Color.argb(140, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        avatarImageView.setOnClickListener(userProfileClickListener);
        avatarTextView.setOnClickListener(userProfileClickListener);
        userProfileShortcut.setOnClickListener(userProfileClickListener);

        // The profile link text is underlined and colored white over its full length so it reads
        // as a link.
        SpannableString content = new SpannableString(StringUtils.getString("GT_STATS_PROFILE_SETTINGS"));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        content.setSpan(new ForegroundColorSpan(Color.WHITE), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        userProfileShortcut.setText(content);

        // Each counter shows only when the reader enables that feature, and each stat cell only
        // when its stats-screen flag is on; GONE removes hidden ones from layout so the others
        // close the gap.
        bookmarkLayout.setVisibility(ConfigManager.getInstance().getConfigApp().screens.reader.features.bookmark.getValue()? View.VISIBLE : View.GONE);
        highlightLayout.setVisibility(ConfigManager.getInstance().getConfigApp().screens.reader.features.highlight.getValue()? View.VISIBLE : View.GONE);
        noteLayout.setVisibility(ConfigManager.getInstance().getConfigApp().screens.reader.features.note.getValue()? View.VISIBLE : View.GONE);
        allReadingTimeLayout.setVisibility(ConfigManager.getInstance().getConfigApp().screens.stats.statTotalReadingTime ? View.VISIBLE : View.GONE);
        modulesAvgResultsLayout.setVisibility(ConfigManager.getInstance().getConfigApp().screens.stats.statAvgResults ? View.VISIBLE : View.GONE);
        modulesOpenedLayout.setVisibility(ConfigManager.getInstance().getConfigApp().screens.stats.statOpened ? View.VISIBLE : View.GONE);

        ColorUtils.setBackgroundViewColor(allReadingTimeLayout, colorCellBackground);
        ColorUtils.setBackgroundViewColor(modulesAvgResultsLayout, colorCellBackground);
        ColorUtils.setBackgroundViewColor(modulesOpenedLayout, colorCellBackground);



    }

    /**
     * Reached through bookmarkClickListener; it only posts a bookmark GoToUserInputsEvent on the
     * app event bus and uses no holder state, so it can be static.
     */
    private static void onBookmarkClick(View view) {
        EventsManager.getEventBus().post(new GoToUserInputsEvent(GoToUserInputsEvent.Dest.BOOKMARK, ""));
    }

    /**
     * Localizes the view tree first, so the unit labels hold current-language text before they are
     * read into the content descriptions below; then loads the avatar, the per-user counts and the
     * global stats.
     */
    public void bind() {

        LocalizationManager.getInstance().localizeView(itemView);

        String userId = UsersManager.getInstance().getUserId();
        Log.d("DisplayName", "Header: " + UsersManager.getInstance().getDisplayName());
        loadAvatar();

        // Counts are queried for the current user id on every bind, and each setter also rewrites
        // its counter text.
        setNoteTotal(NoteManager.getInstance().countByUser(userId));
        setHighlightTotal(HighlightManager.getInstance().countByUser(userId));
        setBookmarkTotal(BookmarkManager.getInstance().countByUser(userId));

        APIStatisticsResponse.Stats.AllStats stats = StatsManager.getInstance().getGlobalStats();

        // With no global stats, the three values are blanked so a rebind does not keep earlier
        // numbers; content descriptions are left as they were.
        if (stats == null) {

            trResultView.setText("");
            modAvgResultView.setText("");
            modOpenedResultView.setText("");

        }
        else {
            // time_spent is passed as an int via intValue(); with %s, an average_score of 72 gives
            // "72%", and started 3 with count 10 gives "3/10".
            trResultView.setText(BookStats.timeToString(stats.time_spent.intValue()));
            modAvgResultView.setText(String.format("%s%%", stats.average_score));
            modOpenedResultView.setText(String.format("%s/%s", stats.started, stats.count));

            // Each description joins the cell's label and value, so a screen reader reads the cell
            // as one phrase; these are set only when stats exist.
            allReadingTimeLayout.setContentDescription(trUnitView.getText() + " " + trResultView.getText());
            modulesAvgResultsLayout.setContentDescription(modAvgUnitView.getText() + " " + modAvgResultView.getText());
            modulesOpenedLayout.setContentDescription(modOpenedUnitView.getText() + " " + modOpenedResultView.getText());
        }
    }

    public long getBookmarkTotal() {
        return bookmarkTotal;
    }

    public long getHighlightTotal() {
        return highlightTotal;
    }

    public long getNoteTotal() {
        return noteTotal;
    }

    /**
     * Stores the count, then passes it as the only format argument to the localized template; a
     * template without a specifier shows no number. The null check lets the setter run even when
     * the layout lacks the text view.
     */
    public void setBookmarkTotal(long bookmarkTotal) {
        this.bookmarkTotal = bookmarkTotal;

        if (bookmarkTextView != null)
            bookmarkTextView.setText(String.format(StringUtils.getString("GT_USER_INPUTS_BOOKMARKS_COUNT"), getBookmarkTotal()));
    }

    /**
     * Same pattern as setBookmarkTotal, with the highlight template and view.
     */
    public void setHighlightTotal(long highlightTotal) {
        this.highlightTotal = highlightTotal;

        if (highlightTextView != null)
            highlightTextView.setText(String.format(StringUtils.getString("GT_USER_INPUTS_HIGHLIGHTS_COUNT"), getHighlightTotal()));
    }

    /**
     * Same pattern as setBookmarkTotal, with the note template and view.
     */
    public void setNoteTotal(long noteTotal) {
        this.noteTotal = noteTotal;

        if (noteTextView != null)
            noteTextView.setText(String.format(StringUtils.getString("GT_USER_INPUTS_NOTES_COUNT"), getNoteTotal()));
    }

    /**
     * Shared by the avatar image, the name and the profile link; opens the "userProfile" view
     * through the workflow manager using this holder's activity.
     */
    private View.OnClickListener userProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WorkflowManager.getInstance().displayView(activity, "userProfile", false);
        }
    };

    /**
     * Posts a note GoToUserInputsEvent; like the other counter handlers it uses no holder state.
     */
    private static void onNoteClick(View view) {
        EventsManager.getEventBus().post(new GoToUserInputsEvent(GoToUserInputsEvent.Dest.NOTE, ""));
    }

    private static void onHighlightClick(View view) {
        EventsManager.getEventBus().post(new GoToUserInputsEvent(GoToUserInputsEvent.Dest.HIGHLIGHT, ""));
    }

    /**
     * Lambdas wrap the static handlers so they can be set as click listeners in the constructor.
     */
    private View.OnClickListener noteClickListener = view -> onNoteClick(view);
    private View.OnClickListener highlightClickListener = view -> onHighlightClick(view);
    private View.OnClickListener bookmarkClickListener = view -> onBookmarkClick(view);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {

    }

    /**
     * Sets the display name, then loads the avatar twice when one exists: once as a Bitmap into
     * the background, once circle-cropped into the avatar view.
     */
    private void loadAvatar() {
        avatarTextView.setText(UsersManager.getInstance().getDisplayName());
        if (UsersManager.getInstance().hasAvatar()) {

        // The signature keyed on the avatar cache id makes Glide treat a new id as a new cache
        // entry, so a replaced avatar at the same path is reloaded; the bitmap is set only in
        // onResourceReady, after a successful load.
        Glide.with(activity)
                .asBitmap()
                .signature(new ObjectKey(UsersManager.getInstance().getAvatarCacheId()))
                .load(UsersManager.getInstance().getAvatarFullPath())
                .error(R.drawable.avatar_default)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        backgroundImage.setImageBitmap(resource);
                    }
                });


            // Same source and signature as the background load, with circleCropTransform so the
            // avatar appears round; load errors show the default avatar drawable.
            Glide.with(activity)
                    .load(UsersManager.getInstance().getAvatarFullPath())
                    .signature(new ObjectKey(UsersManager.getInstance().getAvatarCacheId()))
                    .error(R.drawable.avatar_default)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImageView);
        }
        else {
            // Without an avatar, the default drawable fills the background directly and is
            // circle-cropped by Glide for the avatar view, matching the look of the avatar case.
            backgroundImage.setImageResource(R.drawable.avatar_default);
            Glide.with(activity)
                    .load(R.drawable.avatar_default)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImageView);
        }
    }

}
