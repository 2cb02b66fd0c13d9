/*
 * Drives the reader's navigation commands on a VerticalContentPager. setPager must be called
 * before init, which indexes pages by content path and initializes the pager. Once registered
 * through start, the navigator handles the pager's ready event by jumping to the last opened page.
 * It handles page changes by syncing its position, updating the reader engine and reposting a
 * PageChangedEvent. goToPage acts directly on a bound page's web view, or else leaves the target
 * on the pager for initPage to apply.
 */
package com.talmelin.core.ui.reader.verticalpager;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.ui.events.PageChangedEvent;
import com.talmelin.core.ui.reader.AnchorUtils;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.ui.reader.ReaderNavigationBase;
import com.talmelin.core.ui.reader.adapters.ListPageAdapter;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class VerticalNavigator extends ReaderNavigationBase {

    private VerticalContentPager contentPager;
    /**
     * Maps each content path to its page index; filled by init and read by goToPage to resolve a
     * target page.
     */
    private HashMap<String, Integer> pageIndexByPath = new HashMap<>();
    /**
     * Index resolved by the latest goToPage; null when the target path was not indexed.
     */
    private Integer currentPageIndex = null;

    public void setPager(VerticalContentPager pager) {
        contentPager = pager;
    }

    @Override
    public ListPageAdapter<HasContent> getListAdapter() {
        // Null until the pager sets its adapter on its first layout pass.
        return (ListPageAdapter) contentPager.getAdapter();
    }

    //region Accessors
    public boolean isValid() {
        return contentPager != null;
    }

    @Override
    public boolean hasBottomPage() {
        // True while a later page exists: with 5 pages, position 3 gives true and position 4 gives
        // false.
        return getListAdapter() != null && getPosition() < getListAdapter().getCount()-1;
    }

    @Override
    public boolean hasTopPage() {
        return getListAdapter() != null && getPosition() > 0;
    }

    @Override
    public Content getBottomContent() {
        return hasBottomPage() ? (Content) getContents().get(getPosition()+1) : null;
    }

    @Override
    public Content getTopContent() {
        return hasTopPage() ? (Content) getContents().get(getPosition()-1) : null;
    }

    @Override
    public Content getCurrentContent() {
        // Reads the base class contents at the base class position, which the page-change handler
        // keeps in step with the pager.
        return (Content) getContents().get(getPosition());
    }

    @Override
    public View getCurrentPagerView() {
        return getListAdapter().getView(getPosition());
    }

    @Override
    public GtWebView getCurrentWebView() {
        // Null before the adapter exists or when the current page view is not held by the adapter.
        if (getListAdapter() == null) {
            return null;
        }
        View view = getListAdapter().getView(getPosition());
        return view != null ? (GtWebView) view.findViewById(R.id.webView) : null;
    }
    //endregion

    //region Commands
    @Override
    public boolean goToBottomPage() {
        if (hasBottomPage()) {
            // Moving the pager fires its page-change listener, which updates this navigator's
            // position through VerticalPageChangedEvent.
            contentPager.setCurrentItem(getPosition()+1);
            return true;
        }
        return false;
    }

    @Override
    public boolean goToTopPage() {
        if (hasTopPage()) {
            contentPager.setCurrentItem(getPosition()-1);
            return true;
        }
        return false;
    }

    @Override
    public boolean goToFirstPage() {
        if (isValid()) {
            contentPager.setCurrentItem(0);
        }
        return false;
    }

    @Override
    public boolean goToAnchor(String anchor) {
        // Returns false when the current web view does not exist yet.
        GtWebView webView = getCurrentWebView();
        if (webView == null) {
            return false;
        }
        webView.setAnchor(anchor);
        webView.scrollToAnchor();
        return true;
    }

    @Override
    public String getNearestAnchor() {
        return AnchorUtils.getNearestAnchor(getCurrentWebView());
    }

    @Override
    public void setPagingEnabled(boolean pagingEnabled) {
        super.setPagingEnabled(pagingEnabled);
        contentPager.setPagingEnabled(pagingEnabled);
    }
    //endregion

    //region Lifecycle
    @Override
    public void start() {
        // The check keeps a single registration when start is called more than once.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

    @Override
    public void stop() {
        EventsManager.getEventBus().unregister(this);
    }

    /**
     * Every item must be a Content, since each is cast to read its path; indices follow list
     * order.
     */
    public void init(ArrayList<HasContent> contents) {
        setContents(contents);
        int i = 0;
        for (HasContent item : contents) {
            pageIndexByPath.put(((Content)item).mPath, i++);
        }
        // Wraps the whole list in one Content so the pager shows each item as its own page.
        contentPager.init(new Content(contents), 0);
    }
    //endregion

    //region Event receivers: Pager
    @Subscribe
    public void onEvent(PagerReadyEvent event) {
        // Reports the restored page to the engine with position and count both 0.
        ReaderEngine.PagePosition lastOpenPage = ReaderEngine.getInstance().getLastOpenPage();
        goToPage(lastOpenPage);
        ReaderEngine.getInstance().setCurrentPageId(lastOpenPage.getPageId(), 0, 0);
    }

    @Subscribe
    public void onEvent(VerticalPageChangedEvent event) {
        // Only events whose source is a VerticalContentPager are handled.
        if (event.getView() instanceof VerticalContentPager) {
            Log.d("VerticalNavigator", "VerticalNavigator.onEvent " + event.getPosition());
            // The pager stores its new index before posting, so this equals the event's position.
            setPosition(contentPager.getPosition());
            Content content = ((Content) event.getItem());
            ReaderEngine.getInstance().setCurrentPageId(content.getPath(), getPosition(), getListAdapter().getCount());
            EventsManager.getEventBus().post(new PageChangedEvent(event.getItem(), getPosition(), getListAdapter().getCount(), event.getPosition(), contentPager.getAdapter().getCount()));
        }
    }

    @Override
    public boolean goToPage(ReaderEngine.PagePosition position) {
        // Only the page part of the id is used for lookup; its anchor or other targets come from
        // the PagePosition.
        String pagePath = UrlUtils.extractPageFromUrl(position.getPageId());
        currentPageIndex = pageIndexByPath.get(pagePath);
        if (currentPageIndex != null) {
            GtWebView gtWebView = null;
            SparseArray<View> bindedViews = getListAdapter().getBindedViews();
            // Looks for a view the adapter has bound at the resolved index; only such a view can
            // be scrolled immediately.
            for (int i = 0; i < bindedViews.size(); i++) {
                int position1 = bindedViews.keyAt(i);
                if (position1 == currentPageIndex && bindedViews.get(position1) != null) {
                    gtWebView = (GtWebView) bindedViews.get(position1).findViewById(R.id.webView);
                    break;
                }
            }
            if (gtWebView != null) {
                // Order here is note, highlight, anchor, search, page break; a note also scrolls
                // to its highlight before opening.
                if (position.hasNote()) {
                    gtWebView.scrollToHighlight(position.getHighlight());
                    gtWebView.openNote(position.getNote(),position.getHighlight());
                } else if (position.hasHighlight()) {
                    gtWebView.scrollToHighlight(position.getHighlight());
                } else if (position.hasAnchor()) {
                    gtWebView.setAnchor(position.getAnchorId());
                    gtWebView.scrollToAnchor();
                } else if (position.hasSearch()) {
                    gtWebView.highlightWords(position.getSearchString());
                } else if (position.hasPageBreak()) {
                    gtWebView.setPageBreak(position.getPageBreak());
                    gtWebView.scrollToPageBreak();
                }
                // Moves the pager only when the target is not the page already shown.
                if (currentPageIndex != getPosition()) {
                    contentPager.setCurrentItem(currentPageIndex);
                }
                return true;
            }
            // Page not bound yet: let the pager apply the target when the page is initialized
            if (position.hasAnchor()) {
                // Here an anchor wins over a note or highlight, and for a note only its highlight
                // is stored, so the page scrolls to it without opening the note.
                contentPager.setGoToAnchor(position.getAnchorId());
            } else if (position.hasNote()) {
                contentPager.setGoToHighlight(position.getHighlight());
            } else if (position.hasHighlight()) {
                contentPager.setGoToHighlight(position.getHighlight());
            } else if (position.hasSearch()) {
                contentPager.setGoToSearchString(position.getSearchString());
            } else if (position.hasPageBreak()) {
                contentPager.setGoToPageBreak(position.getPageBreak());
            }
            contentPager.setCurrentItem(currentPageIndex);
            return true;
        }
        // An unknown path falls back to the first page and still returns true.
        contentPager.setCurrentItem(0);
        return true;
    }
    //endregion
}
