/*
 * Runs the reader's in-book search. A toolbar SearchView takes the query, and a results frame
 * shows a RecyclerView of results plus an indicator text. The constructor finds the views and
 * hides the frame. init builds the adapter, and onCreateOptionsMenu sets searchView and its
 * listeners; setExpanded(false) and the clear button both dereference searchView. A submitted
 * query goes to performSearch, which fills the adapter with headers and results. Picking a result
 * collapses the UI and calls goToPage on the activity's reader navigation. Every change of the
 * expanded state is reported to activity.onSearchExpand.
 */
package com.talmelin.core.ui.reader;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.Indexation.IndexationManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v1.BookPage;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.ui.search.SearchContentResult;
import com.talmelin.core.ui.search.SearchPageResult;
import com.talmelin.core.ui.search.SearchResultHeader;
import com.talmelin.core.ui.search.SearchResultsAdapter;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

public class SearchUiController {

    public static final String TAG = "SearchUiController";

    /**
     * Opaque grey (68, 68, 68), used for the indicator text from init onward.
     */
    public static final int CELL_TEXT_COLOR = ColorUtils.parse("rgba(68, 68, 68, 1)");

    private RecyclerView resultsRecycler;
    private RelativeLayout resultsFrame;
    private TextView indicatorView;
    private ReaderActivity activity;

    /**
     * Written only by setExpanded, which also sets the frame's visibility and notifies the
     * activity.
     */
    private boolean expanded = false;

    /**
     * HELP shows an indexing-in-progress or a prompt message, and NO_RESULTS shows a message
     * formatted with the query.
     */
    private enum IndicatorState {
        HELP, NO_RESULTS
    }

    private SearchResultsAdapter resultsAdapter;
    private SearchView searchView;

    public SearchUiController(ReaderActivity activity) {
        this.activity = activity;
        this.resultsFrame = activity.findViewById(R.id.results_frame);

        // The frame starts GONE, while later collapses through setExpanded(false) use INVISIBLE.
        this.resultsFrame.setVisibility(View.GONE);
        this.resultsRecycler = activity.findViewById(R.id.search_results);
        this.indicatorView = activity.findViewById(R.id.search_indicator);
    }

    public void close() {
        setExpanded(false);
    }

    public void init() {
        resultsAdapter = new SearchResultsAdapter(new SearchResultsAdapter.SearchContentListInteractionListener() {
            @Override
            public void onSearchPageSelected(SearchPageResult pageResult) {
                setExpanded(false);

                ReaderEngine.PagePosition position;
                // A target with '#' carries an anchor. With enablePageBreakPatch the page number
                // is used as the page break; otherwise the text after the last '#' is used, so
                // "ch3.html#pb12" gives "pb12".
                if (pageResult.getTarget().contains("#")) {
                    String pageBreak = ConfigManager.getInstance().getInternalConfig().enablePageBreakPatch
                            ? pageResult.getPageNum()
                            : pageResult.getTarget().substring(pageResult.getTarget().lastIndexOf('#') + 1);

                    position = new ReaderEngine.PagePosition(pageResult.getPageId());
                    position.setPageBreak(pageBreak);
                } else {
                    position = new ReaderEngine.PagePosition(pageResult.getPageId());
                }

                activity.getReaderNavigation().goToPage(position);
            }

            @Override
            public void onSearchContentSelected(SearchContentResult contentResult) {
                setExpanded(false);

                ReaderEngine.PagePosition position = new ReaderEngine.PagePosition(contentResult.getPageId());
                // The query travels with the position, so the navigation receives the search
                // string along with the page id.
                position.setSearchString(contentResult.getSearchString());

                activity.getReaderNavigation().goToPage(position);
            }
        });
        this.resultsRecycler.setAdapter(resultsAdapter);
        this.resultsRecycler.setLayoutManager(new LinearLayoutManager(this.activity));

        indicatorView.setTextColor(CELL_TEXT_COLOR);
        // The query is empty here because it is used only by NO_RESULTS.
        showIndicator(IndicatorState.HELP, "");
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns true only when the back press was used to collapse the search; otherwise the caller
     * handles back itself.
     */
    public boolean onBackPressed() {
        if (expanded) {
            setExpanded(false);
            return true;
        } else {
            return false;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (expanded) {
            // The frame is shown again 500 ms later through a Handler bound to the calling
            // thread's looper; nothing runs when collapsed.
            new Handler().postDelayed(() -> showResults(), 500);
        }
    }

    public void onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // The default maximum width of SearchView is lifted so the field can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(closeListener);
        searchView.setOnSearchClickListener(searchClickListener);

        ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        // This replaces the close button's built-in click handling with the two-step clear in
        // onClearClicked.
        closeButton.setOnClickListener(v -> this.onClearClicked(v));

        applyToolbarColors();
    }

    // The search button is a SearchView in disguise.
    // This listener catches the click on its embedded button.
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        // setQuery with submit true runs onQueryTextSubmit at once. restoringSearch is set first
        // so that the replayed query is not posted as a new analytics event.
        @Override
        public void onClick(View v) {
            setExpanded(true);

            if (activity.shouldRestoreLastSearch()) {
                String lastSearch = getUserPreferences().getLastSearch(currentUserId());
                if (!StringUtils.isBlank(lastSearch)) {
                    restoringSearch = true;
                    searchView.setQuery(lastSearch, true);
                }
            }
        }
    };

    // The search view's listeners for the query field.
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            // Emptying the field drops old results and restores the help text; returning false
            // leaves SearchView's default handling in place.
            if (newText.isEmpty()) {
                resultsAdapter.clearData();
                showIndicator(IndicatorState.HELP, "");
            }
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            // The flag is consumed by the first submit after a restore, so later submits are
            // posted as analytics events again.
            if (restoringSearch) {
                restoringSearch = false;
            } else {
                EventsManager.getEventBus().post(new AnalyticsEventSearch(query));
            }
            performSearch(query);
            return false;
        }
    };

    private void showResults() {
        resultsFrame.setVisibility(View.VISIBLE);
    }

    private boolean clearSearchResults() {
        resultsAdapter.clearData();
        return false;
    }

    /**
     * Returning false from the close listener lets SearchView go on with its default close after
     * the results are cleared.
     */
    private SearchView.OnCloseListener closeListener = () -> clearSearchResults();

    /**
     * Shared by searchClickListener, which sets it, and queryTextListener, which clears it.
     */
    private boolean restoringSearch;

    /**
     * Tints the search and close icons and the query text with the activity's foreground colour,
     * and the hint with its hint colour.
     */
    private void applyToolbarColors() {
        String prompt = StringUtils.getString("GT_SEARCH");

        int foreground = activity.topBarForegroundColor();
        int hint = activity.topBarItemHintColor();

        ImageView searchViewImage = (ImageView) searchView.findViewById(R.id.search_button);
        ColorUtils.imageViewColorFilter(searchViewImage, foreground);

        ImageView searchCloseImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ColorUtils.imageViewColorFilter(searchCloseImage, foreground);

        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(foreground);

        SpannableStringBuilder builder = new SpannableStringBuilder("   ");

        Drawable searchIcon = activity.getResources().getDrawable(R.drawable.ic_search_generic, activity.getBaseContext().getTheme());
        ColorUtils.applyFilterColor(searchIcon, hint);
        // The size is 1.25 times the text size, truncated to an int; a 42 px text gives 52 by 52
        // bounds.
        int textSize = (int) (searchTextView.getTextSize() * 1.25);
        searchIcon.setBounds(0, 0, textSize, textSize);

        // The hint becomes three spaces followed by the localized GT_SEARCH prompt.
        builder.append(prompt);
        searchTextView.setHint(builder);
        searchTextView.setHintTextColor(hint);
    }

    private String currentUserId() {
        return UsersManager.getInstance().getUserId();
    }

    private IDatabaseUserPreferences getUserPreferences() {
        return (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
    }

    private void onClearClicked(View view) {
        // The first tap on close empties a non-empty query and also the stored last search; a tap
        // on an already empty field collapses the search.
        if (searchView.getQuery().length() == 0) {
            // Nothing left to clear: close the search UI.
            setExpanded(false);
        } else {
            // Clear the search query text field.
            searchView.setQuery("", false);

            // Clear any stored search query.
            if (activity.shouldRestoreLastSearch()) {
                getUserPreferences().saveLastSearch(currentUserId(), "");
            }
        }
    }

    /**
     * Returns null when the query names no page. With the new TOC, a physical page number is tried
     * before a digital one, and the page id is mapped through getOriginalPageIdIfNeeded. Otherwise
     * the query must be a 1-based index into getPages(true).
     */
    private SearchPageResult findPageResult(Book book, String queryString) {
        SearchPageResult pageResult = null;

        if (book.hasNewToc()) {
            BookPage bpage = book.getPageByPhysicalPageNumber(queryString);
            if (bpage == null) {
                bpage = book.getPageByDigitalPageNumber(queryString);
            }

            if (bpage != null) {
                String pageId = book.getOriginalPageIdIfNeeded(bpage.pageId);

                String target = "";
                int index = bpage.target.indexOf('#');
                if (index != -1) {
                    // substring keeps the '#', so a target "p.html#pb5" appends "#pb5" to the
                    // page's local path.
                    target = bpage.target.substring(index);
                }

                Content page = book.getPageWithId(pageId);
                pageResult = new SearchPageResult(
                        book.getId(),
                        pageId,
                        bpage.title,
                        bpage.num,
                        page.getLocalPath() + target);
            }
        } else {
            try {
                int page = Integer.parseInt(queryString);
                ArrayList<HasContent> pages = book.getPages(true);
                // With 10 pages, "5" selects pages.get(4), while "0" or "11" gives no result.
                if (page > 0 && page <= pages.size()) {
                    Content content = (Content) pages.get(page - 1);
                    pageResult = new SearchPageResult(
                            book.getId(),
                            content.getId(),
                            content.getTitle(),
                            queryString,
                            content.getLocalPath());
                }
            } catch (NumberFormatException ex) {
                // Not a page number: no page result is shown.
            }
        }

        return pageResult;
    }

    private void performSearch(String queryString) {
        Book book = ReaderEngine.getInstance().getBook();

        // The list mixes SearchResultHeader objects with result objects, placing the page section
        // before the content section; the adapter receives them in this order.
        ArrayList<Object> results = new ArrayList<Object>();

        SearchPageResult pageResult = findPageResult(book, queryString);
        if (pageResult != null) {
            SearchResultHeader header = new SearchResultHeader(
                    LocalizationManager.getInstance().translateString("GT_BOOK_SEARCH_PAGE"));
            results.add(header);
            results.add(pageResult);
        }

        ArrayList<SearchContentResult> contentResults = IndexationManager.getInstance().searchMatches(book, queryString);
        if (contentResults.size() > 0) {
            // The count sums the matched texts in all results, not the number of results, so
            // results with 2, 1 and 4 texts give 7 and the plural key. The format receives the
            // count and then the query.
            int hitCount = countMatches(contentResults);
            SearchResultHeader header = new SearchResultHeader(String.format(StringUtils.getString(
                            (hitCount == 1)
                                    ? "GT_SEARCH_RESULT_NUMBER_MOBILE"
                                    : "GT_SEARCH_RESULTS_NUMBER_MOBILE")
                    , hitCount, queryString));
            results.add(header);
            results.addAll(contentResults);
        }

        if (results.size() > 0) {
            indicatorView.setVisibility(View.GONE);
        } else {
            showIndicator(IndicatorState.NO_RESULTS, queryString);
        }

        // The query is saved even when nothing was found.
        if (activity.shouldRestoreLastSearch()) {
            getUserPreferences().saveLastSearch(currentUserId(), queryString);
        }

        resultsAdapter.setData(results);
    }

    /**
     * Returns 0 for an empty list.
     */
    private static int countMatches(ArrayList<SearchContentResult> content) {
        int count = 0;
        for (SearchContentResult contentResult : content) {
            count += contentResult.getTexts().size();
        }
        return count;
    }

    private void showIndicator(IndicatorState indicator, String queryString) {
        String text = "";

        switch (indicator) {
            case HELP:
                // While an indexing task exists for the open content, the help text says indexing
                // is in progress instead of prompting for a query.
                if (IndexationManager.getInstance().hasIndexationTask(ReaderEngine.getInstance().getContentId())) {
                    text = StringUtils.getString("GT_SEARCH_INDEXATION_IN_PROGRESS");
                } else {
                    text = StringUtils.getString("GT_SEARCH_NO_SEARCH_TEXT_MSG");
                }
                break;
            case NO_RESULTS:
                text = String.format(StringUtils.getString("GT_SEARCH_NO_RESULTS_FOUND_MSG_MOBILE"), queryString);
                break;
        }

        indicatorView.setText(text);
        indicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * Collapsing hides the frame as INVISIBLE, collapses the SearchView and drops its focus. The
     * activity is notified in both directions, even when the state does not change.
     */
    private void setExpanded(boolean expanded) {
        if (expanded) {
            resultsFrame.setVisibility(View.VISIBLE);
        } else {
            resultsFrame.setVisibility(View.INVISIBLE);

            searchView.onActionViewCollapsed();
            searchView.clearFocus();
        }
        this.expanded = expanded;
        this.activity.onSearchExpand(expanded);
    }

    public interface ISearchUIControllerListener {
        // true = expanded, false = collapsed.
        public void onSearchExpand(boolean expand);
    }

}
