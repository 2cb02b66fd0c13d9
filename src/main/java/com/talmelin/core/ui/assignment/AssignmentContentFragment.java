/*
 * Shows one filtered tab of assignments in an AutofitRecyclerView backed by AssignmentAdapter.
 * Each reload cancels any running ContentLoadTask and starts a new one; reloads come from resume,
 * a config change, a shelf content update or a filter change. The task builds the list off the
 * main thread from the content store, the search text, this fragment's filter and the shelf's book
 * filters. onPostExecute then replaces the shared assignments list, creates or refreshes the
 * adapter, and posts an AssignmentContentChangeEvent so the title and count can be shown again.
 * Event bus registration lasts from attach to detach, and the filter, title and description are
 * carried through the saved state bundle.
 */
package com.talmelin.core.ui.assignment;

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

import androidx.fragment.app.Fragment;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.shelf.FilterChangedEvent;
import com.talmelin.core.events.shelf.ShelfContentUpdateEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FilterManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.SearchManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.book.SpacesItemDecoration;
import com.talmelin.core.ui.desk.DeskFilterManager;
import com.talmelin.core.ui.desk.items.assignments.AssignmentContentChangeEvent;
import com.talmelin.core.ui.desk.items.assignments.AssignmentsSorterChangeEvent;
import com.talmelin.core.ui.widgets.AutofitRecyclerView;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignmentContentFragment extends Fragment {

    private AssignmentAdapter adapter;
    /**
     * Fetched again from mainLayout by setupViews; onPostExecute uses it, so setupViews must have
     * run before a load finishes.
     */
    private AutofitRecyclerView listView;
    private OnAssignmentContentListener listener;
    private FrameLayout mainLayout;
    /**
     * Main-thread list behind the title and description counts; it is only cleared and refilled in
     * onPostExecute.
     */
    private ArrayList<Assignment> assignments = new ArrayList<Assignment>();
    /**
     * The running load, if any; reloadContent cancels it before starting another one, and onDetach
     * cancels it too.
     */
    private ContentLoadTask loadTask;
    /**
     * Filter expression handed to FilterManager.doFilter; null or empty means no assignment filter
     * is applied.
     */
    private String filter;
    private String title;
    private String contentDescription;

    public interface OnAssignmentContentListener {
        void onContentChanged(AssignmentContentFragment fragment);
    }

    //region Live cycle

    public static AssignmentContentFragment newInstance(String title, String contentDescription, String assignmentFilter) {
        // Arguments are kept in fields rather than a Bundle, so onSaveInstanceState and onCreate
        // carry them across recreation.
        AssignmentContentFragment f = new AssignmentContentFragment();
        f.setTitle(title);
        f.setContentDescription(contentDescription);
        f.setFilter(assignmentFilter);
        return f;
    }

    public String getContentDescription() {
        // The translated description is followed by a space and the current count, so with 5
        // loaded assignments the text ends in 5.
        return String.format("%s %s",
                LocalizationManager.getInstance().translateString(contentDescription),
                assignments.size());
    }

    protected FrameLayout getMainLayout() {
        return mainLayout;
    }

    public String getTitle() {
        // The count comes from the last finished load, so it reads (0) until the first load
        // completes; with 4 assignments the title string is followed by (4).
        return String.format("%s (%d)", StringUtils.getString(title), assignments.size());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The guard matters because onAttach(Activity) below may also register on older platforms.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the three strings written in onSaveInstanceState under the same keys.
            setFilter(savedInstanceState.getString("filter"));
            setTitle(savedInstanceState.getString("title"));
            setContentDescription(savedInstanceState.getString("contentDesc"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("AssignContentFragment", "onCreateView");
        setMainLayout((FrameLayout) inflater.inflate(R.layout.assignment_content_fragment, container, false));

        if (savedInstanceState != null) {
            setFilter(savedInstanceState.getString("filter"));
        }

        // setupViews reads mainLayout, so it must follow setMainLayout.
        setupViews();

        return getMainLayout();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // A cancelled task stops at its next isCancelled check, and its result is not applied to
        // the list.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        EventsManager.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {

        // A config change can alter the background colour, so the views are set up again before
        // reloading.
        setupViews();
        reloadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that changes made while the fragment was hidden show up.
        reloadContent();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate and onCreateView.
        outState.putString("filter", filter);
        outState.putString("title", title);
        outState.putString("contentDesc", contentDescription);
        Log.d("AssignContentFragment", "onSaveInstanceState " + outState.toString());
        super.onSaveInstanceState(outState);
    }

    //endregion

    //region Public methods

    private void reloadContent() {

        // Only the latest load should apply its result; the earlier one is cancelled and stops at
        // its isCancelled checks.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new ContentLoadTask(this);
        loadTask.execute();
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setListener(OnAssignmentContentListener listener) {
        this.listener = listener;
    }

    protected void setMainLayout(FrameLayout layout) {
        this.mainLayout = layout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    //endregion

    //region Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShelfContentUpdateEvent event) {

        // Shelf content and filter changes both rebuild the list from scratch.
        reloadContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterChangedEvent event) {

        reloadContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AssignmentsSorterChangeEvent event) {

        // adapter stays null until the first load finishes, so an earlier event is ignored.
        if (adapter != null) {
            adapter.setSorter(event.getSorter());
        }
    }

    //endregion

    private class ContentLoadTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * The enclosing fragment, sent along with the change event.
         */
        AssignmentContentFragment fragment;
        long startTime;
        /**
         * Built in doInBackground and read back in onPostExecute on the main thread.
         */
        ArrayList<Assignment> result;

        public ContentLoadTask(AssignmentContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            if (this.isCancelled()) {
                return false;
            }

            // Start time for the duration logged in onPostExecute.
            this.startTime = System.currentTimeMillis();

            // The fragment's shared list is only replaced on the main thread, in onPostExecute.

            if(this.isCancelled())
                return false;

            // With search text, the search result over all assignments is the starting point.
            // Otherwise a new ArrayList copy is used, so the filtering and clear() below never
            // change ContentManager's list.
            ArrayList<Assignment> contents = DeskFilterManager.getInstance().hasSearchText()
                    ? SearchManager.getInstance().searchInAssignments(ContentManager.getInstance().getAssignments(), DeskFilterManager.getInstance().getSearchText())
                    : new ArrayList(ContentManager.getInstance().getAssignments());

            if(this.isCancelled())
                return false;

            // on applique les filtres
            if (filter != null && !filter.isEmpty()) {
                FilterManager.doFilter(contents, filter, true);
            }

            if(this.isCancelled())
                return false;

            // Groups assignments by module id and collects each module's Book once, in first-seen
            // order. For A1 and A3 in module m1 and A2 in m2, this gives books [book of m1, book
            // of m2] with m1 mapped to [A1, A3] and m2 to [A2].
            HashMap<Object, ArrayList<? extends Assignment>> indexContents = new HashMap<Object, ArrayList<? extends Assignment>>();
            ArrayList<Book> books = new ArrayList<Book>();

            // on organise par livre
            for (Assignment assignment : contents) {

                // An assignment with a null module id is still grouped under the null key, but no
                // book is added for it, so it drops out when contents are rebuilt below.
                if (assignment.getModuleId() != null && !indexContents.containsKey(assignment.getModuleId())) {
                    books.add(ContentManager.getInstance().getBook(assignment.getModuleId()));
                }

                ArrayList<Assignment> items = (ArrayList<Assignment>) indexContents.get(assignment.getModuleId());

                if (items == null) {
                    items = new ArrayList<Assignment>();
                    indexContents.put(assignment.getModuleId(), items);
                }

                items.add(assignment);

                if(this.isCancelled())
                    return false;
            }

            // on applique les filtre du shelf sur les livres
            Iterator<ConfigFilter> it = DeskFilterManager.getInstance().getSelectedFilters(ContentManager.Origin.SHELF, DeskFilterManager.USER_FILTERS).iterator();

            // The shelf's user filters apply to books, not assignments, so a book removed here
            // takes all its assignments with it.
            while (it.hasNext()) {
                FilterManager.doFilter(books, it.next(), true);
                if(this.isCancelled())
                    return false;
            }

            // contents is rebuilt from the books that remain: the order goes book by book, and
            // each book's assignments keep their filtered order. If the book of m2 is filtered out
            // in the example above, the result is [A1, A3].
            contents.clear();

            if(this.isCancelled())
                return false;

            Iterator<Book> itBooks = books.iterator();

            while (itBooks.hasNext()) {
                Book item = itBooks.next();
                // The group is looked up by the book's id, so this relies on that id equalling the
                // module id used as the key.
                ArrayList<? extends Assignment> assignments = (ArrayList<? extends Assignment>) indexContents.get(item.getId());
                contents.addAll(assignments);
                if(this.isCancelled())
                    return false;
            }

            if(this.isCancelled())
                return false;

            result = contents;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A task cancelled after doInBackground finished leaves the list untouched.
            if(this.isCancelled())
                return;

            // The list is refilled in place, so references to it stay valid.
            assignments.clear();
            if (result != null) {
                assignments.addAll(result);
            }

            Log.d("AssignContentFragment", this + " updateContent filter='" + filter + "' size=" + assignments.size() + " " + (System.currentTimeMillis() - this.startTime) + "ms");

            // The first load creates the adapter, which from then on handles sorter events; later
            // loads hand the new list to setData.
            if (listView.getAdapter() != null) {
                ((AssignmentAdapter) listView.getAdapter()).setData(assignments);
            } else {

                adapter = new AssignmentAdapter(assignments);
                listView.setAdapter(adapter);
            }

            if(this.isCancelled())
                return;

            // Lets listeners pick up the new title and count.
            EventsManager.getEventBus().post(new AssignmentContentChangeEvent(fragment, title));

            if(this.isCancelled())
                return;

            // Reached only when this task is still current; a cancelled task returns earlier and
            // leaves the newer task in loadTask.
            loadTask = null;
        }
    }

    private void setupViews() {
        // The background colour comes from the assignments template in the app config.
        getMainLayout().setBackgroundColor(ConfigManager.getInstance().getConfigApp().screens.assignments.templates.generic.backgroundColor.getValue());
        listView = getMainLayout().findViewById(R.id.listAssignments);
        // The list's first item is the adapter's sort header.
        listView.setFirstItemSpecial(true);
        // The spacing is added once; a ConfigChangedEvent runs this again on the same list.
        if (listView.getItemDecorationCount() == 0)
            listView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.assignment_item_margins)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

}
