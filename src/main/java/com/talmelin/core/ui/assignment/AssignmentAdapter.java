/*
 * Feeds a RecyclerView with a sort header at position 0 followed by one row per assignment, and
 * keeps its own copy of the list in the current sorter's order. The sorter comes from the app
 * config's assignment sorters. It is restored from the saved preference label, or else the config
 * default is used. Picking a sorter in the header re-sorts, redraws, saves the label and posts an
 * AssignmentsSorterChangeEvent with that label. The owning fragment passes that label back through
 * setSorter.
 */
package com.talmelin.core.ui.assignment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigSorter;
import com.talmelin.core.config.v4.app.ConfigSorters;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.SortManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.ui.desk.items.assignments.AssignmentsSorterChangeEvent;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

public class AssignmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned list: the constructor and setData copy elements into it, so later structural
     * changes to the caller's list don't reach it. getContents hands out this same instance.
     */
    private ArrayList<Assignment> assignments = new ArrayList<Assignment>();
    private ConfigSorters sorters;
    /**
     * sorterIndex follows sorter.getIndex(), or is -1 when no sorter is set; the header holder
     * receives it to show the selection.
     */
    private ConfigSorter sorter;
    private int sorterIndex;

    /**
     * initSorter must run before sort(), because sort() does nothing while sorter is null.
     */
    public AssignmentAdapter(ArrayList<Assignment> assignments) {

        initSorter();
        this.assignments.addAll(assignments);
        sort();
    }

    /**
     * Callback from the header. Index -1 clears the sorter and posts an empty label without
     * reordering the rows, and choosing the current index again does nothing. Any other index
     * re-sorts, redraws, stores the label in preferences and posts it.
     */
    private void selectSorterByIndex(final int index) {

        if (index == -1) {
            this.sorter = null;
            this.sorterIndex = -1;
            EventsManager.getEventBus().post(new AssignmentsSorterChangeEvent(""));
        } else if (index != sorterIndex) {

            this.sorter = sorters.getSorterByIndex(index);
            this.sorterIndex = index;

            sort();
            notifyDataSetChanged();
            saveSorter();
            EventsManager.getEventBus().post(new AssignmentsSorterChangeEvent(this.sorter.getLabel()));
        }
    }

    /**
     * A stored non-empty label counts as restored and returns true. sorter is then whatever
     * getSorterByLabel gives, and sorterIndex is -1 when that is null.
     */
    private boolean restoreSavedSorter() {

        final String label = this.getSavedSorterLabel();

        if (label != null && !label.isEmpty()) {
            sorter = this.sorters.getSorterByLabel(label);
            sorterIndex = sorter != null ? sorter.getIndex() : -1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Order matters: the saved label is tried first, and the config default is used only when
     * nothing was saved.
     */
    private void initSorter() {
        sorters = ConfigManager.getInstance().getConfigApp().screens.assignments.sorters;
        sorter = null;
        sorterIndex = -1;

        if (restoreSavedSorter()) {
            return;
        }
        applyDefaultSorter();
    }

    private String getSavedSorterLabel() {
        return UserPreferencesManager.loadAssignmentsSorter();
    }

    private void saveSorter() {
        UserPreferencesManager.saveAssignmentsSorter(sorter.getLabel(), true);
    }

    public ArrayList<Assignment> getContents() {
        return assignments;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the sort header, so an empty list still yields 1 item. With 3
        // assignments the count is 4, and position 2 shows assignments.get(1).
        return assignments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is an assignment row; onCreateViewHolder switches on these
        // same values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {

            // The header gets the current index to show and a callback into selectSorterByIndex.
            AssignmentAdapter adapter = this;
            ((AssignmentSortHolder) viewHolder).bind(index -> adapter.selectSorterByIndex(index), sorterIndex);
        } else {
            ((AssignmentHolder)viewHolder).bind(assignments.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view;

        if (type == 0) {

            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.assignment_sort, viewGroup, false);
            return new AssignmentSortHolder(view);
        }
        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.assignment_list_item, viewGroup, false);
        return new AssignmentHolder(view);
    }

    /**
     * Only assignment rows listen on the event bus, and only while on screen; the isRegistered
     * check keeps a holder from being registered twice.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // on attache le listener des vues
        if (holder instanceof AssignmentHolder && !EventsManager.getEventBus().isRegistered(holder))
            EventsManager.getEventBus().register(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // on détache le listener des vues
        if (holder instanceof AssignmentHolder)
            EventsManager.getEventBus().unregister(holder);
    }

    /**
     * The passed list goes through doSort before the copy, so the rows take the current sorter's
     * order without a separate sort() call.
     */
    public void setData(ArrayList<Assignment> assignments) {

        if (this.sorter != null) {
            SortManager.doSort(assignments, this.sorter.getTarget(), this.sorter.isAscending());
        }

        this.assignments.clear();
        this.assignments.addAll(assignments);
        notifyDataSetChanged();
    }

    /**
     * Follows a sorter chosen elsewhere, by label. It acts only when a sorter is already set and
     * the label differs, and a blank label is ignored. When this adapter's own header posts its
     * new label, the fragment hands it straight back here; it equals the current label, so nothing
     * happens. Unlike selectSorterByIndex, this path neither saves nor posts.
     */
    public void setSorter(final String label) {

        if (!StringUtils.isBlank(label) && this.sorter != null && !this.sorter.getLabel().equals(label)) {
            this.sorter = sorters.getSorterByLabel(label);
            sorterIndex = sorter != null ? sorter.getIndex() : -1;
            sort();
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until a sorter is chosen.
     */
    public void sort() {
        if (assignments == null || this.sorter == null)
            return;

        SortManager.doSort(this.assignments, this.sorter.getTarget(), this.sorter.isAscending());
    }

    /**
     * sorterIndex stays -1 when the config has no default sorter.
     */
    private void applyDefaultSorter() {
        this.sorter = this.sorters.getDefaultSorter();
        sorterIndex = this.sorter != null ? sorter.getIndex() : -1;
    }
}
