/*
 * RecyclerView holder for the shelf's "sort by" row. It fills a spinner with the translated sorter
 * labels from the app config and reports each selection to an ISortListener. It also listens on
 * the event bus so that when the saved shelf sorter preference changes, the spinner moves to that
 * sorter.
 */
package com.talmelin.core.ui.book;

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

public class BookSortHolder extends RecyclerView.ViewHolder {

    private TextView sortByLabel;
    private Spinner sortSpinner;
    private ISortListener sortListener;
    private Context context;
    /**
     * Read once from the app config when the holder is built; the spinner's positions match this
     * list's order.
     */
    private ConfigSorters sorters;

    public interface ISortListener
    {
        /**
         * Receives the selected spinner position, or -1 when nothing is selected.
         */
        void onSorterSelected(int index);
    }

    public BookSortHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        sortByLabel = itemView.findViewById(R.id.sortBy);
        sortSpinner = itemView.findViewById(R.id.spinnerSortBy);

        sorters = ConfigManager.getInstance().getConfigApp().screens.shelf.sorters;
        if (!EventsManager.getEventBus().isRegistered(this))
            EventsManager.getEventBus().register(this);
        // The holder is registered directly and also passed to registerWhileAttached with its item
        // view. The isRegistered guard prevents a second direct registration.
        EventsManager.registerWhileAttached(itemView, this);
    }

    public void bind(ISortListener listener, int sortIndex) {
        this.sortListener = listener;
        // A new adapter and selection listener are installed on every bind, so a recycled holder
        // reports to the listener it was last bound with.
        setupSpinnerAdapter();
        LocalizationManager.getInstance().localizeView(itemView);
        // Applied after the adapter is set, because a selection needs the items to exist;
        // sortIndex must be a valid position in the sorter list.
        sortSpinner.setSelection(sortIndex);
    }

    private void setupSpinnerAdapter()
    {
        if (sortSpinner != null) {
            // SPINNER SORT
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, sorters.getTranslatedSorters());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortSpinner.setAdapter(adapter);

            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if(sortListener != null) sortListener.onSorterSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    if(sortListener != null) sortListener.onSorterSelected(-1);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UsersPrefChangedEvent event) {
        if (event.getPref().equals("deskBookSorter")) {
            // Looks up the saved sorter by its label and selects its index in the config list,
            // keeping the spinner in step with changes made elsewhere.
            ConfigSorter sorter = sorters.getSorterByLabel(UserPreferencesManager.loadShelfSorter());
            sortSpinner.setSelection(sorter.getIndex());
        }
    }
}
