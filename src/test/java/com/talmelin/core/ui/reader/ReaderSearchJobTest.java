/*
 * Searches the demo book from the reader toolbar's SearchView and checks the results list: opening
 * a result, a search with no match, and the marks in an expanded snippet. The book is first put on
 * the desk through BookDownloadTest and opened through ReaderJobsTest, and the IndexationManager
 * looper is idled so the page index exists before any query. The RecyclerView is measured and laid
 * out by hand at 800 by 1600 so its rows exist as child views and view holders can be clicked and
 * read.
 */
package com.talmelin.core.ui.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.Indexation.IndexationManager;
import com.talmelin.core.ui.desk.items.shelf.BookDownloadTest;
import com.talmelin.core.ui.search.holders.ContentViewHolder;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search in a book (its own JVM: the page index is kept by the app's singletons). */
@RunWith(RobolectricTestRunner.class)
public class ReaderSearchJobTest {
    @Test
    public void searchesAWordInTheBook() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            BookDownloadTest.desk(h, "Demo book");
            ReaderActivity r = ReaderJobsTest.open(h, "Demo book");
            // Idling IndexationManager's looper runs its queued indexing work before the first
            // query.
            shadowOf(IndexationManager.getInstance().getLooper()).idle();
            SearchView search = (SearchView) ((Toolbar) r.findViewById(R.id.reader_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
            RecyclerView results = r.findViewById(R.id.search_results);
            // setQuery with submit true runs the search as if the query were submitted from the
            // keyboard.
            search.setQuery("fox", true);
            h.drive(() -> results.getAdapter().getItemCount() > 0);
            // one header, then one result per page holding the word
            assertEquals(3, results.getAdapter().getItemCount());
            // Without measure and layout the list has no child views; child 2 is the second result
            // row after the header, and clicking it opens page2.html.
            results.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 800, 1600);
            results.getChildAt(2).performClick();
            h.drive(() -> "page2.html".equals(ReaderEngine.getInstance().getCurrentPageId()));
            // The opened page receives a hilitor.apply call carrying the query.
            assertTrue(shadowOf(ReaderJobsTest.page(r)).getLastEvaluatedJavascript().contains("hilitor.apply('fox'"));

            TextView indicator = r.findViewById(R.id.search_indicator);
            search.setQuery("zebra", true);
            // A word found on no page shows the indicator with the query and leaves the list
            // empty.
            h.drive(() -> indicator.getVisibility() == View.VISIBLE);
            assertTrue(indicator.getText().toString().contains("zebra"));
            assertEquals(0, results.getAdapter().getItemCount());

            // an opened result marks every "the" of each of its snippets, at its own place
            search.setQuery("the", true);
            h.drive(() -> results.getAdapter().getItemCount() > 0);
            results.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 800, 1600);
            ((ContentViewHolder) results.findViewHolderForAdapterPosition(1)).showMoreLessButton.performClick();
            // Layout is redone on each pass so the expanded row is rebound; the wait ends when its
            // text holds a blank line.
            h.drive(() -> {
                results.layout(0, 0, 800, 1600);
                ContentViewHolder cell = (ContentViewHolder) results.findViewHolderForAdapterPosition(1);
                return cell != null && cell.textView.getText().toString().contains("\n\n");
            });
            Spanned shown = (Spanned) ((ContentViewHolder) results.findViewHolderForAdapterPosition(1)).textView.getText();
            BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
            // Each background span must cover exactly "the", compared in lower case, and three
            // spans are expected.
            for (BackgroundColorSpan mark : marks) {
                assertEquals("the", shown.subSequence(shown.getSpanStart(mark), shown.getSpanEnd(mark)).toString().toLowerCase());
            }
            assertEquals(3, marks.length);
        }
    }
}
