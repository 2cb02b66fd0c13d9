/*
 * RecyclerView adapter that shows books for the shelf or the store, keeping its own copy of the
 * list ordered by a sorter from the app config. On construction it picks the sorter set for the
 * origin, restores the sorter label saved in user preferences or else takes the config default,
 * copies the given books and sorts them. setData and setSorter sort and then refresh the whole
 * list. Each row holder is registered with the event bus only while it is attached to the window,
 * so it can follow download and installation events.
 */
package com.talmelin.core.ui.shelf;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigSorter;
import com.talmelin.core.config.v4.app.ConfigSorters;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.SortManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.book.BookItemView;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ContentManager.Origin origin;
    private ArrayList<Book> books = new ArrayList<>();
    private ConfigSorter currentSorter;
    private ConfigSorters sorters;
    private BookItemView.BookItemListener listener;

    public BookShelfAdapter(ContentManager.Origin origin,
                            ArrayList<Book> books,
                            BookItemView.BookItemListener listener)
    {
        this.origin = origin;
        this.listener = listener;
        loadSorters();
        this.books.addAll(books);
        sort();
    }

    private void loadSorters() {
        sorters = null;

        // Each origin reads its own sorter set from the app config, so shelf and store can offer
        // different orderings.
        switch (origin) {
            case SHELF:
                sorters = ConfigManager.getInstance().getConfigApp().screens.shelf.sorters;
                break;
            case STORE:
                sorters = ConfigManager.getInstance().getConfigApp().screens.store.sorters;
                break;
        }

        currentSorter = null;

        // A saved label wins; the config default is used only when no non-empty label was saved
        // for this origin.
        if(!this.restoreSavedSorter()) {
            this.useDefaultSorter();
        }
    }

    private void useDefaultSorter() {
        currentSorter = sorters.getDefaultSorter();
    }

    private boolean restoreSavedSorter() {
        String savedSorter = this.loadSavedSorterLabel();

        if(savedSorter == null || savedSorter.isEmpty()) {
            return false;
        }

        // Returns true once a non-empty label exists, whatever the lookup yields, so the default
        // sorter is not consulted in that case.
        currentSorter = sorters.getSorterByLabel(savedSorter);
        return true;
    }

    private String loadSavedSorterLabel() {
        // The empty starting value makes any origin other than shelf or store count as having no
        // saved sorter.
        String savedSorter = "";

        switch (origin) {
            case SHELF:
                savedSorter = UserPreferencesManager.loadShelfSorter();
                break;
            case STORE:
                savedSorter = UserPreferencesManager.loadStoreSorter();
                break;
        }

        return savedSorter;
    }

    /**
     * Hands out the adapter's live list, so changes made through it show up in the rows without
     * any notify call.
     */
    public ArrayList<Book> getContents() {
    	return books;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BookShelfHolder bindHolder = (BookShelfHolder) holder;

        bindHolder.bind(books.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false);
		return new BookShelfHolder(view, listener);
	}

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every row uses the book_item layout created in
        // onCreateViewHolder.
        int type = 0;

        return type;
    }
	
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		// The isRegistered check keeps a re-attached holder from being registered twice, which
		// EventBus rejects.
		if (holder instanceof BookShelfHolder && !EventsManager.getEventBus().isRegistered(holder)) {
			EventsManager.getEventBus().register(holder);
		}
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof BookShelfHolder) {
		    // Unregistering on detach stops off-screen holders from reacting to events and lets
		    // the bus drop them.
		    EventsManager.getEventBus().unregister(holder);
        }
	}

	public void setData(ArrayList<Book> books) {
		if (currentSorter != null) {
			// The incoming list is sorted before it is copied in, so the rows appear already in
			// sorter order.
			SortManager.doSort(books, this.currentSorter.getTarget(), this.currentSorter.isAscending());
		}
		
		this.books.clear();
		this.books.addAll(books);
		
		this.notifyDataSetChanged();
	}
	
	public void setSorter(String sortLabel) {
		// Blank labels and the label already in use are ignored, so they cause no re-sort and no
		// refresh.
		if (!StringUtils.isBlank(sortLabel)
			&& (this.currentSorter == null || !this.currentSorter.getLabel().equals(sortLabel)))
        {
			this.currentSorter = this.sorters.getSorterByLabel(sortLabel);
			this.sort();
			this.notifyDataSetChanged();
		}
	}
	
	public void sort() {
		if (this.books == null || this.currentSorter == null) {
			return;
		}

		try {
			// For the last-open sorter the books are first put in title order and given fresh
			// last-open dates from ContentManager, so the date sort below works on current values.
			if (this.currentSorter.getLabel().equals("GT_SORT_LAST_OPEN")) {
			    SortManager.doSort(this.books, "title", true);
                for(Book b: this.books)
                {
                    b.setLastOpenDate(ContentManager.getInstance().getBook(b.getId()).getLastOpenDate());
                }
			}

			SortManager.doSort(this.books, this.currentSorter.getTarget(), this.currentSorter.isAscending());
		} catch (Exception e) {
		    Log.e("BookShelfAdapter", e.getMessage());
        }
	}

}
