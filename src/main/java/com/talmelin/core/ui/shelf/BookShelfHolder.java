/*
 * ViewHolder that wraps a BookItemView row and remembers the book last bound to it, so the row can
 * react to download and installation events delivered on the main thread. The adapter registers it
 * with the event bus while it is attached. Each handler first checks that the event id is either
 * the bound book's own id or the id of its available update, and ignores every other event. Most
 * handlers just ask the view to refresh its state for that id. An installation end for the book
 * itself also refreshes the cover, while one for the update marks the content as updated.
 */
package com.talmelin.core.ui.shelf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.events.download.DownloadEndEvent;
import com.talmelin.core.events.download.DownloadProgressEvent;
import com.talmelin.core.events.download.DownloadStartEvent;
import com.talmelin.core.events.installation.InstallationCancelEvent;
import com.talmelin.core.events.installation.InstallationEndEvent;
import com.talmelin.core.events.installation.InstallationProgressEvent;
import com.talmelin.core.events.installation.InstallationStartEvent;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.book.BookItemView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookShelfHolder extends RecyclerView.ViewHolder {
    
    private BookItemView bookItemView;
    private Book book;
    
    public BookShelfHolder(View itemView, BookItemView.BookItemListener listener) {
        super(itemView);
        // The inflated item view must be a BookItemView; any other view makes this cast throw.
        bookItemView = (BookItemView)itemView;
        bookItemView.setListener(listener);
    }

    /**
     * Before the first bind the book is null, so no event matches; matching on the update id lets
     * events for an update reach the row of the installed book.
     */
    private boolean matchesBookId(String id) {
        return (book != null &&
                (book.getId().equals(id) ||
                 (book.getUpdateAvailable() != null && book.getUpdateAvailable().getId().equals(id)))
        );
    }
    
    public void bind(Book book) {
        // The book is replaced on every rebind because a recycled holder shows different books
        // over time, and later events must be matched against the current one.
        this.book = book;
        if (bookItemView != null) {
            bookItemView.setData(book);
        }
    }
    
    // ==== BACKGROUND FETCHING ====
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadStartEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            bookItemView.updateUI(event.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationStartEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            bookItemView.updateUI(event.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadProgressEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            bookItemView.updateUI(event.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationProgressEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            bookItemView.updateUI(event.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEndEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            bookItemView.updateUI(event.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationEndEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            // The event id tells the two cases apart: the book's own id means its installation
            // finished, and any other matching id can only be its update's id.
            if (event.getId().equals(book.getId())) {
                bookItemView.updateUI(event.getId());
                bookItemView.updateCover();
            }
            else {
                // Update installation id case
                bookItemView.contentUpdated();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCancelEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            bookItemView.updateUI(event.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallation(InstallationCancelEvent event) {
        if (this.matchesBookId(event.getId()) && bookItemView != null) {
            bookItemView.updateUI(event.getId());
        }
    }
    
}
