/*
 * Turns a content tree into a vertically paged list of web views, one page per child content. init
 * builds the page list at once but creates the adapter only on the first layout pass, then posts
 * PagerReadyEvent. The adapter calls initPage for each bound view, which loads the page or scrolls
 * it. Callers can set go-to targets (anchor, page break, highlight, search string) before a page
 * is bound, and initPage applies them. Page selection stops media on the page being left and posts
 * VerticalPageChangedEvent.
 */
package com.talmelin.core.ui.reader.verticalpager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.ui.reader.adapters.ListPageAdapter;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;

public class VerticalContentPager extends VerticalViewPager {

    private Activity activity;
    /**
     * Pending navigation targets set by callers while the target page is not bound yet; initPage
     * reads them when that page loads or is already loaded.
     */
    private Highlight goToHighlight;
    private String goToPageBreak;
    private String goToSearchString;
    private String goToAnchor;
    /**
     * Index of the selected page; onPageSelected reads it as the previous page before overwriting
     * it.
     */
    protected int mPosition;
    protected ArrayList<HasContent> mContents;
    protected ListPageAdapter<HasContent> mAdapter;
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    //region Accessors
    public int getPosition() {
        return mPosition;
    }

    public int getCountPages() {
        // Zero until the first layout pass has created the adapter in init.
        return mAdapter != null ? mAdapter.getCount() : 0;
    }
    //endregion

    //region Listeners
    VerticalViewPager.OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("Pager", "VerticalContentPager.onPageSelected " + position);

            // Uses the old mPosition, so media is stopped on the page being left before the new
            // index is stored.
            onChangePage(mPosition);
            mPosition = position;
            HasContent _item = mAdapter.getItem(position);

            if (_item != null) {
                // No event is posted when the adapter has no item at this index.
                EventsManager.getEventBus().post(new VerticalPageChangedEvent(VerticalContentPager.this, position, _item));
            }else{
                Log.d("Pager", "item null");
            }
        }
    };
    //endregion

    //region Constructor
    public VerticalContentPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region LifeCycle
    public void init(final HasContent root, final int startPage) {

        // A root with children pages through its children; a root with no children becomes a
        // single page showing itself.
        mContents = new ArrayList<>();
        if (root.getContents().size() > 0) {
            mContents.addAll(root.getContents());
        } else {
            mContents.add(root);
        }

        // The adapter waits for the first layout so page views are built once the pager has a
        // size; the listener removes itself, so the body runs once per init call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("Pager", "VerticalContentPager.onGlobalLayout " + (root instanceof Content ? ((Content) root).getTitle() : ""));
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Context context = getContext();
                // The page layout is resolved by resource name from the reader engine, so that
                // name must exist among the app's layout resources.
                int idLayout = context.getResources().getIdentifier(ReaderEngine.getInstance().getContentLayout(), "layout", context.getPackageName());
                mAdapter = new ListPageAdapter<HasContent>(context, idLayout) {
                    @Override
                    public void initView(View view, HasContent item, int p) {
                        initPage(view, item, p);
                    }
                };
                mAdapter.addAll(mContents);
                setOnPageChangeListener(pageChangeListener);
                setAdapter(mAdapter);
                // Posted after setAdapter so subscribers can move to a page once the adapter
                // exists.
                EventsManager.getEventBus().post(new PagerReadyEvent());
            }
        });
    }

    /**
     * Called by the adapter for each bound page view and casts the item to Content, so every page
     * item must be a Content. Returns the item unchanged.
     */
    protected HasContent initPage(View view, HasContent item, int page) {
        Content content = (Content) item;
        Log.d("Pager", "initPage " + page + ":" + content.getTitle());

        if (view != null) {
            GtWebView webView = (GtWebView) view.findViewById(R.id.webView);
            Log.d("Pager", "initPage view title:" + webView.getTitle());
            webView.setActivity(activity);
            webView.initWebChromeClient();

            Log.d("WebView", String.format("WebView %dx%d", webView.getWidth(), webView.getHeight()));

            // A reused view showing another path is reset so it reloads; a view already Loaded
            // with the same path only gets pending scroll targets applied.
            if (webView.getContent() == null || !webView.getContent().mPath.equals(content.getPath())) {
                webView.setState(GtWebView.LoadingState.NotLoaded);
            }

            switch (webView.getState()) {
                case NotLoaded:
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(0);
                        webView.setLoadingProgressListener(p -> updateProgress(progressBar, p));
                    }

                    // The returned string is either a remote URL, loaded as is, or page data that
                    // the local branch injects as HTML under the page's base URL.
                    String url = ReaderEngine.getInstance().loadPage(item);
                    // Remote pages are loaded directly, local ones are injected as HTML data
                    if (url.startsWith("http")) {
                        webView.setContent(content);
                        webView.loadUrl(url);
                    } else {
                        String baseUrl = ReaderEngine.getInstance().getBaseUrl(item);

                        // The pending anchor is consumed by this load; without one, the anchor
                        // found in the base URL is used, and it is appended to the path recorded
                        // as the web view's URL.
                        String anchor = getGoToAnchor();
                        setGoToAnchor(null);
                        if (StringUtils.isBlank(anchor)) {
                            anchor = UrlUtils.extractAnchorFromUrl(baseUrl);
                        }

                        // Highlight and search string are handed over as they stand and stay set
                        // on the pager afterwards.
                        webView.setHighlightToScroll(getGoToHighlight());
                        webView.setSearchStringToHighlight(getGoToSearchString());
                        webView.setContent(content);
                        webView.setUrl(content.getPath() + anchor);
                        // Books whose rendition is FIXED_LAYOUT switch the web view to fixed
                        // layout mode before the data is loaded.
                        if (ReaderEngine.getInstance().getBook().getRendition() == Book.BookRendition.FIXED_LAYOUT) {
                            webView.setFixedLayoutMode(true);
                        }
                        webView.loadDataWithBaseURL(baseUrl, url, "text/html", "utf-8", null);
                    }
                    break;

                case Loaded:
                    // An anchor takes precedence over a page break, and only the one applied is
                    // cleared.
                    if (!StringUtils.isBlank(getGoToAnchor())) {
                        webView.setAnchor(getGoToAnchor());
                        webView.scrollToAnchor();
                        setGoToAnchor(null);
                    }else if(!StringUtils.isBlank(getGoToPageBreak())) {
                        webView.setPageBreak(getGoToPageBreak());
                        webView.scrollToPageBreak();
                        setGoToPageBreak(null);
                    }
                    break;
            }
        }
        return item;
    }

    /**
     * Does nothing before the adapter exists; otherwise stops media only if the adapter still
     * holds a view for that index.
     */
    protected void onChangePage(int position) {
        if (mAdapter == null) {
            return;
        }
        View view = mAdapter.getView(position);
        if (view != null) {
            GtWebView webView = (GtWebView) view.findViewById(R.id.webView);
            webView.stopAllMedias();
            Log.d("Pager", "stopAllMedias " + position + ":" + webView.getTitle());
        }
    }

    /**
     * Values below 100 move the bar, 100 or more hide it: 40 shows 40 percent, 100 sets it GONE.
     */
    private static void updateProgress(ProgressBar progressBar, int progress) {
        if (progress < 100) {
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(GONE);
        }
    }
    //endregion

    public void goToPage(int position) {
        setCurrentItem(position);
    }

    //region Accessors
    public void setGoToHighlight(Highlight hl) {
        goToHighlight = hl;
    }

    public Highlight getGoToHighlight() {
        return goToHighlight;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setGoToAnchor(String anchor) {
        goToAnchor = anchor;
    }

    public String getGoToAnchor() {
        return goToAnchor;
    }
    //endregion

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Records the sizes carried by the specs before the normal measure pass runs.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setGoToSearchString(String goToSearchString) {
        this.goToSearchString = goToSearchString;
    }
    public String getGoToSearchString() {
        return goToSearchString;
    }
    public String getGoToPageBreak() {
        return goToPageBreak;
    }
    public void setGoToPageBreak(String goToPageBreak) {
        this.goToPageBreak = goToPageBreak;
    }
}
