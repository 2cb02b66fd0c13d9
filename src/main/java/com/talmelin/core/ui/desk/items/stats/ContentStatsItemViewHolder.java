/*
 * Fills one statistics row for a book or an assignment: the constructor looks up the row's views
 * once and hides the average-score and mode views when the stats-screen config turns them off, and
 * bind then writes an item's data into those views each time the row is reused. For an assignment,
 * the cover is found through the assignment's module id rather than its own id. The same cover
 * file is loaded twice, once sharp and once into a blurred, darkened backdrop. The last-opened
 * date is formatted with a localized pattern in UTC.
 */
package com.talmelin.core.ui.desk.items.stats;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.stats.BookStats;
import com.talmelin.core.ui.desk.statsData.ContentStatsItem;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ContentStatsItemViewHolder extends RecyclerView.ViewHolder
{
    Context context;
    ImageView coverImage;
    ImageView blurredCoverImage;
    TextView titleView;
    TextView lastOpenedView;
    TextView modeView;
    TextView readingTimeView;
    TextView averageScoreView;
    TextView pagesReadView;

    ContentStatsItemViewHolder(Context context, View itemView) {
        super(itemView);
        long start = System.currentTimeMillis();
        this.context = context;

        // Both the average-score title and its value follow the same statAvgResults flag, so a row
        // never shows a label without a number or a number without a label.
        itemView.findViewById(R.id.tv_title_average_score).setVisibility(ConfigManager.getInstance().getConfigApp().screens.stats.statAvgResults ? View.VISIBLE : View.GONE);
        ((TextView) itemView.findViewById(R.id.tv_title_average_score)).setVisibility(ConfigManager.getInstance().getConfigApp().screens.stats.statAvgResults ? View.VISIBLE : View.GONE);
        ((TextView) itemView.findViewById(R.id.tv_average_score)).setVisibility(!ConfigManager.getInstance().getConfigApp().screens.stats.statAvgResults ? View.GONE : View.VISIBLE);
        coverImage = itemView.findViewById(R.id.iv_cover);
        blurredCoverImage = itemView.findViewById(R.id.iv_blurred_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        modeView = itemView.findViewById(R.id.tv_mode);
        readingTimeView = itemView.findViewById(R.id.tv_reading_time);
        averageScoreView = itemView.findViewById(R.id.tv_average_score);
        lastOpenedView = itemView.findViewById(R.id.tv_last_opened);
        pagesReadView = itemView.findViewById(R.id.tv_pages_read);

        // Only the visibility is config-driven; bind still writes the mode text, which stays
        // hidden when showMode is false.
        if (!ConfigManager.getInstance().getConfigApp().screens.stats.showMode) {
            modeView.setVisibility(View.GONE);
        }

        // Logs how long view lookup and config reads took, in milliseconds, under the PERF tag.
        Log.d("PERF", "ContentStatsItemViewHolder: " + (System.currentTimeMillis() - start) + "ms");
    }

    public void bind(ContentStatsItem statItem) {

        // Localizing on every bind is needed because a recycled holder may carry text from an
        // earlier language.
        LocalizationManager.getInstance().localizeView(itemView);

        String coverFile = null;
        // A blank assignment id marks the item as a book, so it gets the book placeholder; any
        // other value gets the assignment placeholder.
        int defaultImageResourceId = StringUtils.isBlank(statItem.getAssignmentId()) ? R.drawable.default_cover_book : R.drawable.default_cover_assignment;

        String id = statItem.getBookId();
        if (!StringUtils.isBlank(statItem.getAssignmentId())) {
            Assignment assignment = ContentManager.getInstance().getAssignment(statItem.getAssignmentId());
            id = assignment.getModuleId();
        }

        coverFile = ContentManager.getInstance().getCover(id);

        ImageUtils.asyncLoadImageIntoImageView(context, coverFile, coverImage, defaultImageResourceId);
        // The tint Color.argb(153, 0, 0, 0) is black at 153/255, or 60% opacity, laid over the
        // blurred copy of the same cover.
        ImageUtils.asyncLoadImageIntoImageView(context, coverFile, blurredCoverImage, defaultImageResourceId, Color.argb(153, 0, 0, 0), false, true);

        titleView.setText(statItem.getTitle());

        // A blank mode falls back to the translated book content-type label, since book items
        // never receive a mode.
        modeView.setText(StringUtils.isBlank(statItem.getMode()) ? LocalizationManager.getInstance().translateString("GT_CONTENT_TYPE_BOOK") : statItem.getMode());
        readingTimeView.setText(BookStats.timeToString(statItem.getReadingTime()));
        // The score is shown as stored plus a percent sign, so 75 becomes "75%".
        averageScoreView.setText(statItem.getAverageScore() + "%");
        pagesReadView.setText(Integer.toString(statItem.getPagesRead()));

        Date lastActivityDate = new Date(statItem.getLastOpenedDate());
        // The pattern is a localized string and the locale is built from the current language
        // code, so month and day names follow the app language. The UTC time zone keeps the shown
        // day the same on every device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(StringUtils.getString("GT_STATS_LAST_ACTIVITY_DATE_FORMAT"), new Locale(LocalizationManager.getInstance().getCurrentLanguage()));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastOpenedView.setText(sdf.format(lastActivityDate));
    }
}
