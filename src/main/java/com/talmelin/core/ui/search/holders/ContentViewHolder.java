/*
 * Displays one content search hit: page title, snippet text with each occurrence of the search
 * phrase highlighted, an occurrence count, and a show more/less toggle. bind fills the views and
 * then calls highlightPhrase, which rebuilds the spans over the text just set, so the two must run
 * in that order. Tapping the toggle flips the item's expanded flag and asks the adapter to rebind
 * this position, which reruns bind with the new state.
 */
package com.talmelin.core.ui.search.holders;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.core.ui.search.SearchContentResult;
import com.talmelin.core.utils.HtmlUtils;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentViewHolder extends ResultViewHolder {

    private int position;

    public ConstraintLayout layout;
    public TextView textView;
    public TextView showMoreLessButton;
    public ImageView showMoreLessIcon;
    public TextView occurrencesButton;

    public ContentViewHolder(View itemView) {
        super(itemView);

        layout = itemView.findViewById(R.id.layout);
        textView = itemView.findViewById(R.id.text);
        title = itemView.findViewById(R.id.page_title);
        showMoreLessButton = itemView.findViewById(R.id.show_more_less);
        showMoreLessIcon = itemView.findViewById(R.id.show_more_less_icon);
        occurrencesButton = itemView.findViewById(R.id.occurrences);

        // Text, icon tint and the outlined occurrence badge all take the theme's primary color
        // once, when the holder is created.
        int color = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();
        occurrencesButton.setTextColor(color);
        showMoreLessButton.setTextColor(color);
        showMoreLessIcon.setImageTintList(ColorStateList.valueOf(color));
        occurrencesButton.setBackground(createOccurrencesBackground());
    }

    /**
     * Only the model flag changes here; the adapter rebinding the stored position is what updates
     * text, label and arrow.
     */
    private void onShowMoreLessClicked(SearchContentResult currentItem, RecyclerView.Adapter adapter, View v) {
        currentItem.setExpanded(!currentItem.getExpanded());
        adapter.notifyItemChanged(position);
    }

    private void onShowMoreLessIconClicked(SearchContentResult currentItem, RecyclerView.Adapter adapter, View v) {
        currentItem.setExpanded(!currentItem.getExpanded());
        adapter.notifyItemChanged(position);
    }

    public void bind(SearchContentResult item, RecyclerView.Adapter adapter, int position) {
        this.position = position;
        title.setText(HtmlUtils.fromHtml(item.getPageTitle()));
        textView.setText(item.getResult());
        // The snippet count chooses the singular or plural localized pattern and fills it in, e.g.
        // three snippets use the plural string with 3.
        String occurrences = String.format(
                item.getTexts().size() == 1 ? StringUtils.getString("GT_SEARCH_OCCURRENCE_MOBILE") : StringUtils.getString("GT_SEARCH_OCCURRENCES_MOBILE"),
                item.getTexts().size()
        );
        occurrencesButton.setText(occurrences);
        showMoreLessButton.setText(StringUtils.getString(item.getExpanded() ? "GT_SHOW_LESS" : "GT_SHOW_MORE"));
        // With a single snippet the expanded and collapsed text are identical, so the toggle is
        // hidden.
        showMoreLessButton.setVisibility(item.getTexts().size() == 1 ? View.GONE : View.VISIBLE);
        showMoreLessIcon.setVisibility(item.getTexts().size() == 1 ? View.GONE : View.VISIBLE);
        showMoreLessIcon.setImageResource(item.getExpanded() ? R.drawable.ic_keyboard_arrow_up : R.drawable.ic_keyboard_arrow_down);
        showMoreLessButton.setOnClickListener(v -> onShowMoreLessClicked(item, adapter, v));
        showMoreLessIcon.setOnClickListener(v -> onShowMoreLessIconClicked(item, adapter, v));

        highlightPhrase(item);
    }

    /**
     * Expects textView to already hold item.getResult(), because span offsets are computed against
     * that layout of the snippets.
     */
    public void highlightPhrase(SearchContentResult item) {
        int color = ReaderActivity.HIGHLIGHT_COLORS;
        String phrase = item.getSearchString();
        // when collapsed, only the first text is displayed
        ArrayList<String> texts;
        if (item.getExpanded()) {
            texts = item.getTexts();
        }
        else {
            texts = new ArrayList<>();
            if (item.getTexts().size() > 0) {
                texts.add(item.getTexts().get(0));
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textView.getText());
        int chunksLengthRead = 0; // offset to account for newlines ("\n\n") between chunks
        for (String text : texts) {
            // LITERAL makes regex metacharacters in the user's phrase match as plain characters,
            // and CASE_INSENSITIVE ignores case.
            Pattern regex = Pattern.compile(phrase, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
            Matcher matcher = regex.matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(color);
                // Match offsets are relative to the snippet, so the running offset shifts them
                // into the joined text. With snippets "abc" and "xab" and phrase "ab", the second
                // match 1..3 becomes 6..8 after adding 3+2.
                spannableStringBuilder.setSpan(backgroundColorSpan, start + chunksLengthRead, end + chunksLengthRead, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (item.getExpanded()) {
                // When expanded, each chunk, matched or not, moves the offset past it and its
                // "\n\n" separator once all its matches are laid.
                chunksLengthRead += text.length() + 2;
            }
        }
        textView.setText(spannableStringBuilder);
        textView.setClickable(false);
    }

    /**
     * Transparent fill with a 2-pixel primary-color stroke and 16-pixel corners gives the count an
     * outlined badge look.
     */
    private static GradientDrawable createOccurrencesBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(2, ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue());
        gradientDrawable.setCornerRadius(16.0f);
        return gradientDrawable;
    }

}
