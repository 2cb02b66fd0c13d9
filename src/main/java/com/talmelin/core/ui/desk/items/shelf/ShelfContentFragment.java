/*
 * Shows one grid of books from either the shelf or the store, depending on origin, and keeps it
 * current. onCreateView inflates the layout, looks up the views in setupViews and calls
 * loadContent. loadContent replaces any running ContentLoadTask with a new one. That task fills
 * the shared books list in the background with search, then the filter string, then the selected
 * native and user filters. Its onPostExecute then hands the list to the adapter, publishes an
 * origin-specific content-changed event and toggles the empty message. EventBus subscriptions,
 * registered on attach and removed on detach, either reload or only re-sort the existing adapter.
 */
package com.talmelin.core.ui.desk.items.shelf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.shelf.FilterChangedEvent;
import com.talmelin.core.events.shelf.ShelfContentUpdateEvent;
import com.talmelin.core.events.shelf.ShelfSorterChangeEvent;
import com.talmelin.core.events.shelf.StoreContentUpdateEvent;
import com.talmelin.core.events.shelf.StoreSorterChangeEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FilterManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.SearchManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.desk.DeskFilterManager;
import com.talmelin.core.ui.events.UsersPrefChangedEvent;
import com.talmelin.core.ui.shelf.BookShelfAdapter;
import com.talmelin.core.ui.widgets.AutoFitGridRecyclerView;
import com.talmelin.core.ui.widgets.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShelfContentFragment extends Fragment
{
    private TextView noContentView;
    private int index;
    private String title;
    private String contentDesc;
    private String filter;
    private OnShelfContentListener listener;
    private AutoFitGridRecyclerView bookList;
    private BookShelfAdapter adapter;
    /**
     * The load task clears and refills this list, and the same instance goes to the adapter. Its
     * size is what getTitle and getContentDescription report, so it reads 0 while a load is
     * between clear and refill.
     */
    private ArrayList<Book> books = new ArrayList<>();
    /**
     * The single load currently in flight; loadContent replaces it and onPostExecute resets it to
     * null once a load has fully applied.
     */
    private ContentLoadTask loadTask;
    /**
     * Selects the book source, which sorter events apply, and which set of selected filters
     * DeskFilterManager returns.
     */
    private ContentManager.Origin origin;
    private FrameLayout mainLayout;

    /**
     * Fields are set directly and also stored in the arguments bundle, so onCreate can restore
     * them when the system recreates the fragment without calling this factory.
     */
    public static ShelfContentFragment newInstance(ContentManager.Origin origin, int index, String title, String contentDesc, String filter)
    {
        ShelfContentFragment fragment = new ShelfContentFragment();
        fragment.origin = origin;
        fragment.index = index;
        fragment.title = title;
        fragment.contentDesc = contentDesc;
        fragment.filter = filter;

        Bundle args = new Bundle();
        args.putSerializable("origin", origin);
        args.putInt("index", index);
        args.putString("title", title);
        args.putString("contentDesc", contentDesc);
        args.putString("filter", filter);
        fragment.setArguments(args);

        return fragment;
    }

    public String getContentDescription()
    {
        // Gives the localized description, a space and the book count; for example, with 3 loaded
        // books the result ends in " 3".
        return String.format("%s %s", LocalizationManager.getInstance().getString(contentDesc), books.size());
    }

    public int getIndex()
    {
        return index;
    }

    protected FrameLayout getMainLayout()
    {
        return mainLayout;
    }

    public String getTitle()
    {
        // Gives the localized title followed by the count in parentheses, such as "... (12)" for
        // 12 books.
        return String.format("%s (%d)", LocalizationManager.getInstance().getString(title), books.size());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // onAttach(Activity) may also register this object, and EventBus throws when the same
        // subscriber registers twice, so registration is guarded.
        if (!EventsManager.getEventBus().isRegistered(this))
        {
            EventsManager.getEventBus().register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Values from the bundle overwrite the fields, which is what brings state back after
        // recreation, when the fields hold defaults.
        if (getArguments() != null)
        {
            this.origin = (ContentManager.Origin) getArguments().getSerializable("origin");
            this.index = getArguments().getInt("index");
            this.title = getArguments().getString("title");
            this.contentDesc = getArguments().getString("contentDesc");
            this.filter = getArguments().getString("filter");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("ShelfContentFragment", "onCreateView " + getTitle());

        // mainLayout must be set before setupViews, because setupViews finds every child view
        // through getMainLayout.
        setMainLayout((FrameLayout) inflater.inflate(R.layout.shelf_content_fragment, container, false));

        setupViews();

        // onResume calls loadContent again soon after; loadContent cancels the earlier task, so
        // only the latest load updates the views.
        loadContent();

        return getMainLayout();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // A cancelled task returns early from its steps, so a finishing load does not touch the
        // views of a detached fragment.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }

        EventsManager.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    void onEvent(ConfigChangedEvent event)
    {
        // Re-applies the configured background and re-finds the views before reloading, since the
        // config may have changed.
        setupViews();
        loadContent();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadContent();
    }

    public void setContentDescription(String contentDesc)
    {
        this.contentDesc = contentDesc;
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setListener(OnShelfContentListener listener)
    {
        this.listener = listener;
    }

    protected void setMainLayout(FrameLayout mainLayout)
    {
        this.mainLayout = mainLayout;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    private void loadContent()
    {
        // cancel(true) combined with the isCancelled checks in the task keeps a superseded load
        // from overwriting the newer one's results.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
        loadTask = new ContentLoadTask(this);
        loadTask.execute();
    }

    private void updateEmptyState()
    {
        // Runs after the adapter has the new data, so the item count reflects the finished load.
        if ((bookList.getAdapter()).getItemCount() > 0)
        {
            bookList.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
        }
        else
        {
            // For an empty result, any search text or any selected native or user filter for this
            // origin yields the no-search-result message.
            if (DeskFilterManager.getInstance().hasSearchText() ||
                    (DeskFilterManager.getInstance().getSelectedFilters(this.origin, DeskFilterManager.NATIVE_FILTERS).size() > 0) ||
                    (DeskFilterManager.getInstance().getSelectedFilters(this.origin, DeskFilterManager.USER_FILTERS).size() > 0))
            {
                noContentView.setText(LocalizationManager.getInstance().translateString("GT_SEARCH_NO_RESULT_MSG"));
            }
            else
            {
                // A filter string containing "favorite" anywhere selects the no-favorites message;
                // a null filter or any other string selects the generic no-content message.
                String text = this.filter != null && this.filter.contains("favorite") ? "GT_CONTENT_NO_FAVORITES" : "GT_CONTENT_NO_CONTENT";
                noContentView.setText(LocalizationManager.getInstance().translateString(text));
            }
            bookList.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShelfContentUpdateEvent event)
    {
        loadContent();
    }

    private void setupViews()
    {
        // The colour comes from the shelf's generic template and is used for both origins.
        getMainLayout().setBackgroundColor(ConfigManager.getInstance()
                .getConfigApp().screens.shelf.templates.generic.backgroundColor.getValue());

        noContentView = getMainLayout().findViewById(R.id.no_content);

        bookList = getMainLayout().findViewById(R.id.listBooks);
        // Grid spacing and the item decoration use the same dimension, so item gaps and offsets
        // match.
        bookList.setItemSpace((int) getResources().getDimension(R.dimen.book_item_margins));

        bookList.addItemDecoration(new ItemOffsetDecoration((int) getResources().getDimension(R.dimen.book_item_margins)));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Registration here is limited to API levels below 23. The isRegistered check stops a
        // second registration when onAttach(Context) has already registered.
        if (Build.VERSION.SDK_INT < 23 && !EventsManager.getEventBus().isRegistered(this))
        {
            EventsManager.getEventBus().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreContentUpdateEvent event)
    {
        loadContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterChangedEvent event)
    {
        // Filter changes for the other origin are ignored, so a shelf fragment does not reload for
        // store filters.
        if (this.origin == event.getOrigin())
        {
            loadContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event)
    {
        loadContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShelfSorterChangeEvent event)
    {
        // adapter is created only after the first load completes, so this is skipped until that
        // has happened.
        if (this.origin == ContentManager.Origin.SHELF && adapter != null)
        {
            adapter.setSorter(event.getSorter());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreSorterChangeEvent event)
    {
        // Store counterpart of the shelf sorter handler; it likewise waits for the first load to
        // create the adapter.
        if (this.origin == ContentManager.Origin.STORE && adapter != null)
        {
            adapter.setSorter(event.getSorter());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UsersPrefChangedEvent event)
    {
        // The sorter label is read back from preferences rather than from the event; preference
        // names other than these two are ignored.
        switch (event.getPref())
        {
            case "deskBookSorter":
                if (this.origin == ContentManager.Origin.SHELF && adapter != null)
                {
                    adapter.setSorter(UserPreferencesManager.loadShelfSorter());
                }
                break;
            case "deskStoreSorter":
                if (this.origin == ContentManager.Origin.STORE && adapter != null)
                {
                    adapter.setSorter(UserPreferencesManager.loadStoreSorter());
                }
                break;
        }
    }

    /**
     * Writes its result into the outer fragment's books list and reads origin, filter and the
     * views from the enclosing fragment.
     */
    private class ContentLoadTask extends AsyncTask<Void, Integer, Boolean>
    {
        long startTime;
        ShelfContentFragment fragment;

        public ContentLoadTask(ShelfContentFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // The repeated isCancelled checks between steps let a task replaced by loadContent
            // stop before doing further filtering work.
            if (isCancelled())
            {
                return false;
            }

            startTime = System.currentTimeMillis();

            // Cleared before the pipeline starts and refilled only at the end, so the list never
            // holds a partly filtered result.
            books.clear();

            if (isCancelled())
            {
                return false;
            }

            Collection<Book> bookList;

            if (origin == ContentManager.Origin.SHELF)
            {
                bookList = ContentManager.getInstance().getShelfBooks();
            }
            else
            {
                bookList = ContentManager.getInstance().getStoreBooks();
            }

            ArrayList<Book> filteredBooks;
            // Search narrows first. The results of the later doFilter calls are unused, so each
            // filter step acts on filteredBooks itself, in order: filter string, native filters,
            // user filters.
            if (DeskFilterManager.getInstance().hasSearchText())
            {
                filteredBooks = SearchManager.getInstance().searchInBooks(
                        bookList, DeskFilterManager.getInstance().getSearchText());
            }
            else
            {
                // Copying the collection keeps the filter steps from working on the collection
                // ContentManager returned.
                filteredBooks = new ArrayList<>(bookList);
            }

            if (isCancelled())
            {
                return false;
            }

            // A null or empty filter string skips this step, leaving the search result as it is.
            if (filter != null && !filter.isEmpty())
            {
                FilterManager.doFilter(filteredBooks, filter, true);
            }

            if (isCancelled())
            {
                return false;
            }

            for (ConfigFilter configFilter :
                    DeskFilterManager.getInstance().getSelectedFilters(origin, DeskFilterManager.NATIVE_FILTERS))
            {
                FilterManager.doFilter(filteredBooks, configFilter, true);

                if (isCancelled())
                {
                    return false;
                }
            }


            for (ConfigFilter configFilter :
                    DeskFilterManager.getInstance().getSelectedFilters(origin, DeskFilterManager.USER_FILTERS))
            {
                FilterManager.doFilter(filteredBooks, configFilter, true);

                if (isCancelled())
                {
                    return false;
                }
            }

            if (isCancelled())
            {
                return false;
            }

            // Only a task that passed every cancellation check publishes into books.
            books.addAll(filteredBooks);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (isCancelled())
            {
                return;
            }

            Log.d("ShelfContentFragment", this + " updateContent filter='" + filter + "' size=" + books.size() + " " +
                    (System.currentTimeMillis() - startTime) + "ms");

            // The first completed load creates the adapter and sets the field the sorter handlers
            // check; later loads only pass new data to it.
            if (bookList.getAdapter() != null)
            {
                ((BookShelfAdapter) bookList.getAdapter()).setData(books);
            }
            else
            {
                // A tap on a book opens its bottom sheet through openBookSheet.
                adapter = new BookShelfAdapter(origin, books, book -> {

                    openBookSheet(book);

                });

                bookList.setAdapter(adapter);
            }

            if (isCancelled())
            {
                return;
            }

            // Fires after the adapter has the data, so listeners of the changed event see the new
            // contents.
            switch (origin)
            {
                case SHELF:
                    EventsManager.getInstance().publishShelfContentChangedEvent();
                    break;
                case STORE:
                    EventsManager.getInstance().publishStoreContentChangedEvent();
                    break;
            }

            if (isCancelled())
            {
                return;
            }

            // The empty state is chosen only after the adapter is attached, because it reads the
            // adapter's item count.
            updateEmptyState();

            loadTask = null;
        }

        private void openBookSheet(Book book)
        {
            // A null book is ignored instead of opening a sheet.
            if (book == null)
            {
                return;
            }

            final String BOTTOM_SHEET_TAG = "BookBottomSheet";

            // Looked up by tag so repeated taps reuse an existing sheet: one already shown is left
            // as it is.
            BottomSheetDialogFragment bottomSheet = (BookBottomSheet) getChildFragmentManager()
                    .findFragmentByTag(BOTTOM_SHEET_TAG);

            if (bottomSheet == null)
            {
                // The sheet receives the origin and the book id, not the Book object.
                bottomSheet = BookBottomSheet.newInstance(origin, book.getId());
                bottomSheet.show(getChildFragmentManager(), BOTTOM_SHEET_TAG);
            }
        }
    }

    /**
     * Callback type stored through setListener.
     */
    public interface OnShelfContentListener
    {
        void onContentChanged(ShelfContentFragment f);
    }
}
