/*
 * Shows a book's content items as horizontal web-view pages in a ViewPager. init maps content ids
 * to indexes and stores the contents, then waits for the first layout pass to build the adapter
 * and jump to the last open page. goToPage either drives an already bound web view directly or
 * stores a pending target (anchor, note, highlight, search, progression or page break) in the base
 * class, which initPage consumes when the target page is bound. onPageSelected keeps the stored
 * position, the reader engine and the event bus in step with the visible page.
 */
package com.talmelin.core.ui.reader.horizontalpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.ui.events.PageChangedEvent;
import com.talmelin.core.ui.reader.AnchorUtils;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.ui.reader.ReaderNavigation;
import com.talmelin.core.ui.reader.adapters.ListPageAdapter;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalContentPager extends ReaderNavigation {


	/**
	 * Filled by init from each content id; goToPage looks up the page part of a page id here.
	 */
	private HashMap<String, Integer> pageIndexById = new HashMap<>();
	/**
	 * Index of the latest goToPage target, or null when the page was not found; initPage applies
	 * pending targets only while it is non-null.
	 */
	private Integer goToPageIndex = null;
	private int viewWidth = 0;
	private int viewHeight = 0;

	public HorizontalContentPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void displayPageWhenLayoutIsReady() {
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.d("HorizontalContentPager", "HorizontalContentPager.onGlobalLayout");
				// The listener removes itself on its first callback, so each call builds the
				// adapter once, after the view has a size.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Context context = HorizontalContentPager.this.getContext();
				// The layout is resolved at runtime from the resource name the engine supplies.
				final int layoutResId = getResources().getIdentifier(ReaderEngine.getInstance().getContentLayout(), "layout", context.getPackageName() );
				ListPageAdapter<HasContent> adapter = new ListPageAdapter<HasContent>(
						context, layoutResId
				) {
					@Override
					public void initView(View box, HasContent item, int i) {
						initPage(box, item, i);
					}
				};
				setListAdapter(adapter);
				// Contents are added before setAdapter, so the pager sees the full count from its
				// first layout.
				getListAdapter().addAll(getContents());
                // Registered before goToPage so the selection that goToPage causes reaches
                // onPageSelected.
                addOnPageChangeListener(pageChangeListener);
				setAdapter(getListAdapter());
				ReaderEngine.PagePosition pagePosition = ReaderEngine.getInstance().getLastOpenPage();
				goToPage(pagePosition);
				// the pager reports no selection for the item it already holds: the first page is reported here
				if (getCurrentItem() == 0) pageChangeListener.onPageSelected(0);
				// Runs after any selection callback above, which may already have reported the
				// content path.
				ReaderEngine.getInstance().setCurrentPageId(pagePosition.getPageId(), 0, 0);
			}
		};

		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public Content getCurrentContent() {
		// init casts every entry to Content, so contents must hold Content instances.
		return (Content)getContents().get(getPosition());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Sizes are read from the specs on every measure pass and sent to the engine before the
		// pager measures its children.
		viewHeight =  MeasureSpec.getSize(heightMeasureSpec);
		viewWidth =  MeasureSpec.getSize(widthMeasureSpec);
		ReaderEngine.getInstance().setWebViewSize (viewWidth, viewHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public View getCurrentPagerView() {
		// Null when the current page has no bound view.
		return getListAdapter().getView(getPosition());
	}

	@Override
	public GtWebView getCurrentWebView() {
		if(getListAdapter() == null) {
			return null;
		}

		View pageView = getListAdapter().getView(getPosition());
		if (pageView == null) {
			return null;
		}

		// The page layout must contain a view with id webView for any web-view method to work.
		return (GtWebView) pageView.findViewById(R.id.webView);
	}

	@Override
	public String getNearestAnchor() {
		return AnchorUtils.getNearestAnchor(getCurrentWebView());
	}

	@Override
	public Content getNextContent() {
		if (! hasNextPage()) {
			return null;
		}
		// hasNextPage keeps the index in range; with 5 items at position 4 it returns null.
		return (Content)getContents().get(getPosition() + 1);
	}

	@Override
	public Content getPreviousContent() {
		if (! hasPreviousPage()) {
			return null;
		}
		return (Content)getContents().get(getPosition() - 1);
	}

	@Override
	public boolean goToAnchor(String anchorId) {
		GtWebView webView = getCurrentWebView();
		if (webView == null) {
			return false;
		}
		webView.setAnchor(anchorId);
		webView.scrollToAnchor();
		return true;
	}


	@Override
	public boolean goToFirstPage() {
		if (getListAdapter() != null) {
			setCurrentItem(0);
			return true;
		}
		return false;
	}

	@Override
	public boolean goToNextPage() {
		if (hasNextPage()) {
			// setCurrentItem fires onPageSelected, which stores the new position.
			setCurrentItem(getPosition() + 1);
			return true;
		}
		return false;
	}

	@Override
	public boolean goToPage(ReaderEngine.PagePosition pagePosition) {
		Log.d("HorizontalContentPager", "go to page " + pagePosition.getPageId());
		// The lookup key is the page part of the id, matching keys in pageIndexById.
		String pageResource = UrlUtils.extractPageFromUrl(pagePosition.getPageId());
		goToPageIndex = pageIndexById.get(pageResource);
		// An unknown page falls back to the first page, and pending targets are left as they were.
		if (goToPageIndex == null) {
			setCurrentItem(0);
			return true;
		}

		GtWebView webView = null;
		SparseArray<View> views = getListAdapter().getBindedViews();
		// Only pages the adapter currently holds are found here; other pages get their target
		// through initPage.
		for (int i=0 ; i<views.size(); i++) {
			int key = views.keyAt(i);
			if (key == goToPageIndex && views.get(key) != null) {
				webView = (GtWebView) views.get(key).findViewById(R.id.webView);
				break;
			}
		}

		if (webView == null) {
			//on store les infos de scroll et on charge la page
			setGoToProgression(null);
			if (pagePosition.hasAnchor()) {
				setGoToAnchor(pagePosition.getAnchorId());
			} else if (pagePosition.hasNote()) {
				setGoToHighlight(pagePosition.getNote());
				setGoToNote(pagePosition.getNote());
			} else if (pagePosition.hasHighlight()) {
				setGoToHighlight(pagePosition.getHighlight());
			} else if (pagePosition.hasSearch()) {
				setGoToSearchString(pagePosition.getSearchString());
			} else if (pagePosition.hasProgression()) {
				setGoToProgression(pagePosition.getProgression());
			} else if (pagePosition.hasPageBreak()) {
				setGoToPageBreak(pagePosition.getPageBreak());
			}
			// Moving to the target makes the adapter bind that page, where initPage reads the
			// stored target.
			setCurrentItem(goToPageIndex);
		} else {
			// For a bound page the order is note, highlight, anchor, search, progression, page
			// break, and each is applied at once.
			if (pagePosition.hasNote()) {
				webView.scrollToHighlight(pagePosition.getNote());
				webView.openNote(pagePosition.getNote(), pagePosition.getHighlight());
			} else if (pagePosition.hasHighlight()) {
				webView.scrollToHighlight(pagePosition.getHighlight());
			} else if (pagePosition.hasAnchor()) {
				webView.setAnchor(pagePosition.getAnchorId());
				webView.scrollToAnchor();
			} else if (pagePosition.hasSearch()) {
                webView.highlightWords(pagePosition.getSearchString());
        	} else if (pagePosition.hasProgression()) {
				webView.setProgression(pagePosition.getProgression());
				webView.scrollToProgression();
				if (webView.isReflowMode()) {
					//scroll to last page of chapter
					if (getPosition() < goToPageIndex) {
						getCurrentWebView().scrollToLastSubPage();
					}
				}
			} else if (pagePosition.hasPageBreak()) {
				webView.setPageBreak(pagePosition.getPageBreak());
				webView.scrollToPageBreak();
			}

			// setCurrentItem on the current page fires no selection, so it is called only when the
			// target differs.
			if (goToPageIndex != getPosition()) {
				setCurrentItem(goToPageIndex);
			}
		}
		return true;
	}

	@Override
	public boolean goToPreviousPage() {
		if (hasPreviousPage()) {
			setCurrentItem(getPosition() - 1);
			return true;
		}
		return false;
	}

	@Override
	public boolean hasNextPage() {
		// With 5 items the last index is 4, so position 4 has no next page.
		return getListAdapter() != null && getPosition() < getListAdapter().getCount() -1;
	}

	@Override
	public boolean hasPreviousPage() {
		return getListAdapter() != null && getPosition() > 0;
	}

	public void init (ArrayList<HasContent> contents) {

		// The position is reset before the adapter exists; each call also registers a new layout
		// listener.
		setPosition(0);
		pageIndexById.clear();
		for (int i = 0; i < contents.size(); i++) {
			// With duplicate ids the later index overwrites the earlier one.
			pageIndexById.put(((Content) contents.get(i)).getId(), i);
		}

		setContents(contents);
		displayPageWhenLayoutIsReady();
	}

	ViewPager.OnPageChangeListener pageChangeListener =  new ViewPager.OnPageChangeListener() {
			
		@Override
		public void onPageSelected(int position) {
			Log.d("HorizontalContentPager", "HorizontalPager.onPageSelected " + position);
			// onPageChanged gets the old position, so it must run before setPosition stores the
			// new one.
			onPageChanged(getPosition(), position);
			setPosition(position);

			Content newContent = (Content) getListAdapter().getItem(position);
			if (newContent != null) {

				// The engine receives the content path, the new position and the total content
				// count.
				ReaderEngine.getInstance().setCurrentPageId(newContent.getPath(),
						getPosition(),
						getContents().size()
				);

				EventsManager.getEventBus().post(
						new PageChangedEvent (newContent, getPosition(), getContents().size(), 0, 1)
				);
			} else {
				Log.d("HorizontalContentPager", "item null");
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}
	};

	/**
	 * The view may be recycled from another page, so each web-view setting below is reset or
	 * reassigned.
	 */
	private void initPage (View view, HasContent item, int position) {
		Content content = (Content) item;
		Log.d("HorizontalContentPager", "initPage " + position + " " + content.getLocalPath());

		if (view == null) {
			return;
		}

		final GtWebView pageWebView = (GtWebView) view.findViewById(R.id.webView);

		Log.d("HorizontalContentPager", "initPage WebView size = "
				+ getWidth() + "x" + getHeight() + "  measured size = "
				+ getMeasuredWidth() + "x" + getMeasuredHeight()
		);

		if (pageWebView == null) {
			return;
		}



		pageWebView.setActivity(getActivity());
		pageWebView.initWebChromeClient();
		// The bar starts visible at 0 and setProgressValue hides it once loading reports 100.
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
            pageWebView.setLoadingProgressListener( progress -> {
                setProgressValue(progressBar, progress);
            });
		}
		// An http result is loaded as a URL; any other result is passed as HTML data with the page
		// URL as base.
		final String url = ReaderEngine.getInstance().loadPage(item);

		pageWebView.setContent(content);

		if (url.startsWith("http")) {
			pageWebView.loadUrl(url);
		} else {

			String pageUrl = UrlUtils.extractPageFromUrl(ReaderEngine.getInstance().getBaseUrl(item));
			Log.d("Pager", "initPage " + pageUrl);
			Log.d("HorizontalContentPager", "initPage curPos=" + getPosition() + ", "
					+ "loadPos=" + position);
			pageWebView.setReflowMode(ReaderEngine.getInstance().getBook().getRendition() == Book.BookRendition.REFLOW);
			pageWebView.setFixedLayoutMode (ReaderEngine.getInstance().getBook().getRendition() == Book.BookRendition.FIXED_LAYOUT);
			// Clears targets a recycled view may still hold from its previous page.
			pageWebView.setAnchor (null);
			pageWebView.setProgression(null);
			pageWebView.setHighlightToScroll(null);
			// The first page bound while a target is pending consumes it and clears it, using the
			// same order goToPage stored it in.
			if (goToPageIndex != null) {
				if (hasAnchor()) {
					pageWebView.setAnchor (getGoToAnchor());
					setGoToAnchor(null);
				} else if (hasNote()) {
					// The note id is passed for both arguments and also as the highlight to scroll
					// to.
					pageWebView.setNoteToOpen(getGoToNote(), getGoToNote());
					pageWebView.setHighlightToScroll(getGoToNote());
					setGoToNote(null);
					setGoToHighlight(null);
				} else if (hasHighlight()) {
					pageWebView.setHighlightToScroll(getGoToHighlight());
					setGoToHighlight(null);
				} else if (hasSearch()) {
					pageWebView.setSearchStringToHighlight(getGoToSearchString());
					setGoToSearchString(null);
				} else if (hasProgression()) {
					pageWebView.setProgression(getGoToProgression());
					setGoToProgression(null);
				} else if (hasPageBreak()) {
					pageWebView.setPageBreak(getGoToPageBreak());
					setGoToPageBreak(null);
				}
			}

			// In reflow mode, a page bound before the current item opens at its last sub-page;
			// with current item 3, binding page 2 sets this true.
			pageWebView.setGoToLastSubPage(pageWebView.isReflowMode() && position < getCurrentItem()) ;
			pageWebView.setPageNumber(position);
			Log.d("HorizontalContentPager", "initPage " + pageUrl);
			pageWebView.setUrl(pageUrl);
			pageWebView.loadDataWithBaseURL(pageUrl, url, "text/html", "utf-8", null);
		}
	}


	private static void setProgressValue (ProgressBar progressBar, int progressValue) {
		// Values below 100 update the bar; 100 or more hides it.
		if (progressValue < 100) {
			progressBar.setProgress(progressValue);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
}
