/*
 * RecyclerView row holding the assignments "sort by" spinner, filled with the translated names of
 * the configured sorters. bind stores the caller's listener, builds the adapter, localizes the row
 * and then selects the given position; choosing an item forwards its position to the listener, and
 * clearing the selection sends -1. While its view is attached, the holder also listens for user
 * preference changes and moves the spinner to the saved sorter when the assignment sorter
 * preference changes.
 */
package com.talmelin.core.ui.assignment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigSorter;
import com.talmelin.core.config.v4.app.ConfigSorters;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.ui.events.UsersPrefChangedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignmentSortHolder extends RecyclerView.ViewHolder {
    /**
     * Receives the chosen spinner position, or -1 when the spinner reports nothing selected.
     */
    public interface ISortListener {
        void onSorterSelected(int index);
    }

    private Context context;
    private TextView sortByLabel;
    private Spinner sorterSpinner;
    private ConfigSorters sorters;
    private ISortListener listener;


    public AssignmentSortHolder(View itemView) {
        super(itemView);

        sorterSpinner = itemView.findViewById(R.id.spinnerSortBy);
        sortByLabel = itemView.findViewById(R.id.sortBy);
        // Sorters are read once here, so a later config change reaches this holder only when a new
        // holder is built.
        sorters = ConfigManager.getInstance().getConfigApp().screens.assignments.sorters;
        this.context = itemView.getContext();

        // The holder is registered on the event bus while its view is attached to a window.
        EventsManager.registerWhileAttached(itemView, this);
    }

    /**
     * The listener is stored before the item listener is installed and before setSelection, so
     * selection callbacks the spinner fires reach the current listener; selected must be a valid
     * position in the sorter list.
     */
    public void bind(ISortListener listener, int selected)
    {
        this.listener = listener;
        setupSpinner();

        LocalizationManager.getInstance().localizeView(itemView);

        sorterSpinner.setSelection(selected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UsersPrefChangedEvent event)
    {
        // Only the assignment sorter preference is handled; its saved label is mapped back to a
        // sorter and the spinner is moved to that sorter's index.
        if(event.getPref().equals("deskAssignmentSorter")){
            ConfigSorter sorter = sorters.getSorterByLabel(UserPreferencesManager.loadAssignmentsSorter());
            sorterSpinner.setSelection(sorter.getIndex());
        }
    }

    private void setupSpinner() {
        // The label's translation key is taken from the view's tag.
        sortByLabel.setText(LocalizationManager.getInstance().getString((String) sortByLabel.getTag()));

        if (sorterSpinner != null) {
            ArrayAdapter<String> adapter;
            // Spinner positions are matched against ConfigSorter indexes in onEvent, so the order
            // of the translated list must stay aligned with those indexes.
            adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sorters.getTranslatedSorters());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sorterSpinner.setAdapter(adapter);

            sorterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null)
                        listener.onSorterSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (listener != null)
                        listener.onSorterSelected(-1);
                }
            });
        }
    }
}
