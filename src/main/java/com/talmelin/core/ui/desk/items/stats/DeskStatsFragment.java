/*
 * Shows the statistics tab as a list of ContentStatsItem rows built from StatsManager's book and
 * assignment statistics, keeping only entries with a last activity whose content ContentManager
 * can find. The list is rebuilt on view creation, on resume, when the tab is selected, on config
 * changes and on successful StatsChangedEvent posts, and the result is handed to the adapter under
 * the adapter's monitor. The fragment registers itself on the event bus when attached. A
 * close-book analytics event marks the stats for reload on the next selection. Requests to open a
 * note, highlight or bookmark are passed to the host, which must implement
 * OnUserInputsInteractionListener.
 */
package com.talmelin.core.ui.desk.items.stats;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmelin.core.R;
import com.talmelin.core.analytics.events.AnalyticsEventCloseBook;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.statistics.StatsChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.book.SpacesItemDecoration;
import com.talmelin.core.ui.desk.items.DeskBaseFragment;
import com.talmelin.core.ui.desk.statsData.ContentStatsItem;
import com.talmelin.core.ui.userinputs.OnUserInputsInteractionListener;
import com.talmelin.core.ui.userprofile.events.UserProfileUpdateEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeskStatsFragment extends DeskBaseFragment {

    // UI
    private StatsAutofitRecyclerView recyclerView;
    private StatsAdapter adapter;
    private View rootView;

    /**
     * Set from the host in onAttach and cleared in onDetach; the GoToUserInputsEvent handler
     * checks it for null before use.
     */
    private OnUserInputsInteractionListener interactionListener;

    /**
     * Set by AnalyticsEventCloseBook and consumed in onSelected.
     */
    private boolean needsReload = false;

    /**
     * The adapter starts with an empty list and receives real rows from later computeStatistics
     * calls.
     */
    private void setupRecycler() {
        adapter = new StatsAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // Marks the first position as special. The UserProfileUpdateEvent handler refreshes only
        // position 0.
        recyclerView.setFirstItemSpecial(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacesItemDecoration(0));
    }

    public static DeskStatsFragment newInstance() {
        DeskStatsFragment fragment = new DeskStatsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds book rows first and assignment rows after them, so books precede assignments in the
     * list. If no adapter exists yet, the list built here is discarded and a later call must
     * refill it.
     */
    public void computeStatistics()
    {
        ArrayList<ContentStatsItem> items = new ArrayList<>();

        // Library apps link a statistic to its content through project_id, and all other app types
        // through the statistic's own id.
        ConfigApp.AppType appType = ConfigManager.getInstance().getConfigApp().getAppType();

        // Iterates over a copy, so changes to StatsManager's list during the loop do not affect
        // it.
        List<APIStatisticsResponse.BookStat> bookStats = new ArrayList<>(StatsManager.getInstance().getBooks());

        for (APIStatisticsResponse.BookStat bookStat : bookStats) {
            Book book;
            // Content with no recorded last activity is left out of the list.
            if (bookStat.statistics.last_activity == null) {
                continue;
            }

            if (appType == ConfigApp.AppType.Library) {
                book = ContentManager.getInstance().getProject(bookStat.project_id);
            }
            else {
                book = ContentManager.getInstance().getBook(bookStat.id);
            }

            // Statistics whose content is not available locally produce no row.
            if (book != null) {
                ContentStatsItem item = new ContentStatsItem();
                item.setBookId(book.getId());
                item.setTitle(book.getTitle());

                // READING TIME
                if (bookStat.statistics.time_spent != null) {
                    item.setReadingTime(bookStat.statistics.time_spent);
                }

                // AVG SCORE
                item.setAverageScore(bookStat.statistics.average_score);

                // LAST OPEN DATE
                item.setLastOpenedDate(bookStat.getLastActivity());

                // START DATE 
                item.setStartDate(new Date());

                // PAGES READ
                item.setPagesRead(bookStat.statistics.pages_read);

                items.add(item);
            }
        }

        // Assignment rows carry an assignment id but no book id. Their bind path uses that id to
        // resolve the cover through the module.
        List<APIStatisticsResponse.AssignmentStat> assignmentStats = new ArrayList<>(StatsManager.getInstance().getAssignments());

        for (APIStatisticsResponse.AssignmentStat assignmentStat : assignmentStats) {
            Assignment assignment;
            if (assignmentStat.statistics.last_activity == null) {
                continue;
            }

            assignment = ContentManager.getInstance().getAssignment(assignmentStat.id);

            if (assignment != null) {
                ContentStatsItem item = new ContentStatsItem();
                item.setAssignmentId(assignment.getId());
                item.setTitle(assignment.getTitle());
                item.setMode(assignment.getMode());
                // Assignments take their start date from the assignment itself, unlike book rows.
                item.setStartDate(assignment.getStartDate());

                // READING TIME
                if (assignmentStat.statistics.time_spent != null) {
                    item.setReadingTime(assignmentStat.statistics.time_spent);
                }

                // AVG SCORE
                item.setAverageScore(assignmentStat.statistics.average_score);

                // LAST OPEN DATE
                item.setLastOpenedDate(assignmentStat.getLastActivity());

                // PAGES READ
                item.setPagesRead(assignmentStat.statistics.pages_read);

                items.add(item);
            }
        }

        if (adapter != null) {
            // Synchronizes on the same adapter monitor that the event handlers use.
            synchronized (adapter) {
                adapter.setItems(items);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
		Log.d("DeskStatsFragment", "onAttach context");
        
        // Both onAttach overloads register, so this guard keeps the fragment from being registered
        // twice.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
		}
		
        // A host that does not implement the listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnUserInputsInteractionListener) {
            interactionListener = (OnUserInputsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d("DeskStatsFragment", "onCreate " + savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d("DeskStatsFragment", "onCreateView " + savedInstanceState);
        rootView = inflater.inflate(R.layout.stats_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_stats);

        int color = ConfigManager.getInstance().getConfigApp().screens.stats.backgroundContentColor.getValue();
        rootView.setBackgroundColor(color);

        // This runs before setupRecycler creates the adapter, so the rows shown first come from
        // the computeStatistics call in onResume.
        computeStatistics();
        setupRecycler();

		return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

		Log.d("DeskStatsFragment", "onDetach");

        // Clearing the listener stops GoToUserInputsEvent from reaching a host the fragment no
        // longer belongs to.
        interactionListener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // Retranslates the static texts of the whole fragment view after a config change.
        LocalizationManager.getInstance().localizeView(rootView);

        // The adapter may not exist yet when the event arrives.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        computeStatistics();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("DeskStatsFragment", "onResume");

        computeStatistics();
    }

    @Override
    public void onSelected() {
        computeStatistics();

        // Only one loadStats request is made per close-book signal, because the flag is cleared
        // right after the request.
        if (needsReload) {
            StatsManager.getInstance().loadStats();
            needsReload = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("DeskStatsFragment", "onStart");
    }

    @Override
    public boolean displayTopBarShadow() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        LocalizationManager.getInstance().localizeView(rootView);

        // Before the recycler is set up there is no adapter, so only the root view is relocalized.
        if (adapter == null) return;

        synchronized (adapter) {
            adapter.notifyAll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserProfileUpdateEvent event) {
        Log.d("DeskStatsFragment", "UserProfileUpdateEvent");

        if (adapter == null) return;

        synchronized (adapter) {
            // Only the first row is refreshed for a profile change; the other rows keep their
            // content.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.d("DeskStatsFragment", "onAttach activity");

        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
        
        // Below Android M the listener is checked here against the activity, using the same rule
        // onAttach(Context) applies to the context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)  {
            if (activity instanceof OnUserInputsInteractionListener) {
                interactionListener = (OnUserInputsInteractionListener) activity;
            } else {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
        
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatsChangedEvent event) {
        Log.d("DeskStatsFragment", "StatsChangedEvent " + event.getStatus());
        // A false status leaves the current rows unchanged.
        if (event.getStatus()) {
            computeStatistics();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GoToUserInputsEvent event) {
        if (interactionListener != null) {
            // The ALL destination has no case, so it is ignored, and the whole event is ignored
            // while no host listener is set.
            switch(event.getDest()) {
                case NOTE:
                    interactionListener.onUserInputsNoteClick(event.getTargetId());
                    break;
                case HIGHLIGHT:
                    interactionListener.onUserInputsHighlightClick(event.getTargetId());
                    break;
                case BOOKMARK:
                    interactionListener.onUserInputsBookmarkClick(event.getTargetId());
                    break;
            }
        }
    }

    /**
     * Without a thread mode, EventBus calls this on the posting thread. It only sets the flag, and
     * onSelected handles the reload.
     */
    @Subscribe
    public void onEvent(AnalyticsEventCloseBook event) {
        needsReload = true;
    }
}
