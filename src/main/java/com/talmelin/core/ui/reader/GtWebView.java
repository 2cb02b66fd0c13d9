/*
 * Shows one piece of book content in a WebView, either reflowed into horizontal columns that are
 * paged one view width at a time, or as a scrolling or fixed-layout page. Loading goes through
 * onPageFinished: in reflow mode the JavaScript resizeLayout call returns a column count,
 * onLayoutResized turns that into subPagesCount and reflowPageWidth, and only then does initPage
 * run; other modes call initPage directly. initPage sets up the JavaScript helpers, marks the view
 * Loaded and jumps to at most one pending target (anchor, search, progression or page break).
 * Event-bus handlers for Rangy initialization and PDF zoom decide when highlights, notes,
 * watermark and search hits are drawn again. subPage, subPagesCount, reflowPageWidth and the
 * density in scale are shared by the touch, scroll and JavaScript-callback code.
 */
package com.talmelin.core.ui.reader;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.events.AltMediaChangeEvent;
import com.talmelin.core.engines.reader.events.PdfDidZoomEvent;
import com.talmelin.core.engines.reader.interfaces.OnPageReady;
import com.talmelin.core.engines.reader.url_natives.WebAppInterface;
import com.talmelin.core.events.app.ConnectivityEvent;
import com.talmelin.core.events.reader.NoteUIEvent;
import com.talmelin.core.events.synchronization.SynchroEvent;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.ReaderActionModeManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.managers.userinputs.UserInputManager;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.ui.actionbars.OnCloseActionMode;
import com.talmelin.core.ui.events.SubPageChangedEvent;
import com.talmelin.core.ui.reader.videofullscreen.VideoFullScreenManager;
import com.talmelin.core.ui.tts.RangyInitializedEvent;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.JavascriptUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GtWebView extends WebView implements OnCloseActionMode, OnPageReady {

    public interface LoadingProgressListener {
        void onProgress(int percent);
    }

    public interface PageChangeListener {
        void onPageChanged(int pageNumber, int subPage, int maxSubPages);
    }

    public interface WebViewLayoutListener {
        void onFinish();
    }

    /**
     * Posted on the event bus from onScrollChanged. The only post in this class uses -1 for both
     * values, which makes isBottom true and isTop false.
     */
    public class WebViewScrollEvent {
        private final GtWebView webView;
        private final int position;
        private final int maxPosition;

        public WebViewScrollEvent(GtWebView webView, int position, int maxPosition) {
            this.webView = webView;
            this.position = position;
            this.maxPosition = maxPosition;
        }

        public int getMaxPosition() {
            return maxPosition;
        }

        public int getPosition() {
            return position;
        }

        public GtWebView getWebView() {
            return webView;
        }

        public boolean isBottom() {
            return position >= maxPosition;
        }

        public boolean isTop() {
            return position == 0;
        }
    }

    /**
     * Supplies the page size used by the fixed-layout zoom in onPageFinished, and the payload of
     * SubPageChangedEvent.
     */
    private Content content;
    private String url;
    /**
     * Pending jump targets: each is consumed once by initPage and its scroll helpers, and anchor,
     * pageBreak and progression are set back to null after use.
     */
    private String anchor;
    private String searchStringToHighlight;
    private String pageBreak;
    private Note noteToOpen;
    private Highlight highlightNoteToOpen;
    private Highlight highlightToScroll;
    /**
     * Reading position in ten-thousandths of the sub-page range, as decoded by
     * scrollToProgression.
     */
    private Integer progression;
    private int pageNumber;
    /**
     * Width in device pixels of one reflow column page, set to getWidth() in onLayoutResized.
     * Every sub-page computation divides by it, so it is only meaningful after the first layout
     * callback.
     */
    private int reflowPageWidth;
    private int subPage;
    /**
     * Stays 1 outside reflow mode. In reflow mode it is recomputed from the resizeLayout result.
     */
    private int subPagesCount = 1;
    private boolean reflowMode;
    private boolean goToLastSubPage;
    private boolean fixedLayoutMode;

    private Activity activity;

    private float touchX, touchY;
    private float initialScale = 0f, minScale = 0f;
    private boolean rangyInitialized;
    /**
     * Display density, set in onPageFinished and used to convert between CSS pixels reported by
     * JavaScript and device pixels.
     */
    private float scale;
    /**
     * Set to true in initPage for any format other than PDF_HTML, so only PDF_HTML books wait for
     * a PdfDidZoomEvent before user inputs are drawn.
     */
    private boolean pdfZoomed;
    private PageChangeListener pageChangeListener;

    /**
     * cancelLoading moves Loading to Cancelling, and onPageFinished or initPage then reset
     * Cancelling to NotLoaded instead of finishing the page. initPage is the only place in this
     * class that sets Loaded.
     */
    public enum LoadingState {
        NotLoaded, Loading, Loaded, Cancelling
    }
    private LoadingState state = LoadingState.NotLoaded;

    /**
     * Filled asynchronously by AnchorUtils after initPage clears it, so it can still be empty just
     * after a page loads.
     */
    private ArrayList<AnchorUtils.AnchorPos> anchorsPositions = new ArrayList<>();

    private GestureDetector gestureDetector;
    private GtWebChromeClient webChromeClient = null;

    public GtWebView(Context context) {
        super(context);
        init();
    }

    private boolean swipeLocked = false;
    private boolean selectionLocked = false;

    private long lastEventTime = -1;
    /**
     * Set by the fling listener and read and cleared by onTouchEvent in the same touch event.
     */
    private boolean pageTurned;
    private GtWebViewClient webViewClient = null;

    /**
     * The range is the scrollable distance (total range minus visible extent). Within one pixel of
     * the end counts as the end, so with range 2160 an offset of 2159 already reports that nothing
     * is left to the right.
     */
    public boolean canScrollHorizontal(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Same rule as canScrollHorizontal on the vertical axis: a zero range means no scrolling in
     * either direction.
     */
    public boolean canScrollVertical(int direction) {
        final int offset = computeVerticalScrollOffset();
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    protected boolean canSwipe(){
        return !swipeLocked;
    }

    /**
     * Only a page that is currently Loading is cancelled; the Cancelling state makes the next
     * onPageFinished or initPage drop the page.
     */
    public void cancelLoading() {
        if (isLoading()) {
            setState(LoadingState.Cancelling);
            stopLoading();
        }
    }

    /**
     * Clears search hits drawn by the hilitor object that initPage creates.
     */
    public void clearHighlightedWords(){
        JavascriptUtils.executeCode(this, "hilitor.remove();", null);
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAnchor() {
        return anchor;
    }

    public ArrayList<AnchorUtils.AnchorPos> getAnchorsPositions() {
        return anchorsPositions;
    }

    public Content getContent() {
        return content;
    }

    public Highlight getHighlightNoteToOpen() {
        return highlightNoteToOpen;
    }

    public Highlight getHighlightToScroll() {
        return highlightToScroll;
    }

    public Note getNoteToOpen() {
        return noteToOpen;
    }

    public String getPageBreak() {
        return pageBreak;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Integer getProgression() {
        return progression;
    }

    public String getSearchStringToHighlight() {
        return searchStringToHighlight;
    }

    public LoadingState getState() {
        return state;
    }

    /**
     * Derived from the live horizontal scroll, not from the subPage field: scrollX 2160 with a
     * page width of 1080 gives sub-page 2. Outside reflow mode it is always 0.
     */
    public int getSubPage() {
        if (!isReflowMode()) {
            return 0;
        }
        return getScrollX() / reflowPageWidth;
    }

    /**
     * Floors, so any offset inside a page maps to that page: 2500 with a width of 1080 gives 2.
     */
    public int getSubPageFromOffset(double offsetX) {
        return (int) Math.floor(offsetX / reflowPageWidth);
    }

    /**
     * Returns the URL stored through setUrl, not the one the WebView engine is currently showing.
     */
    @Override
    public String getUrl() {
        return url;
    }

    public boolean hasAnchor() {
        return anchor != null;
    }

    public boolean hasPageBreak() {
        return pageBreak != null;
    }

    public boolean hasProgression() {
        return progression != null;
    }

    public boolean hasScrolling(){
        return  canScrollVertically(1) ;
    }

    public boolean hasSearch() {
        return getSearchStringToHighlight() != null;
    }

    /**
     * The colour argument depends only on whether the book is PDF_HTML. Earlier hits are removed
     * before the new search is applied, and the callback receives the match positions and scrolls
     * to the first one.
     */
    public void highlightWords(String text){
        String color = ReaderEngine.getInstance().getBook().getFormat() == Book.BookFormat.PDF_HTML ? "\'#0000\'" : "\'#000\'";

        JavascriptUtils.executeCode(this, "hilitor.remove();", null);
        JavascriptUtils.executeCode(this, String.format("hilitor.apply(\'%s\',true,%s);", escapeJsString(text), color), value -> scrollToJsonPosition(value));
    }

    /**
     * Called by both constructors. The bus check stops a second registration, which would
     * otherwise throw.
     */
    protected void init() {
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }

        Log.d("GtWebView", "GtWebView init size = " + getWidth() + "x" + getHeight() + "  measured size = " + getMeasuredWidth() + "x" + getMeasuredHeight());

        addJavascriptInterface(new WebAppInterface(this), "Android"); // Pour recevoir les add/restis via les javascript !
        // Fling paging for reflow mode. A fling toward an edge that is already reached is refused,
        // and a page turns only when the finger travelled more than 320 pixels and the horizontal
        // velocity exceeds 200 pixels per second. subPage changes here, but the scroll itself is
        // animated in onTouchEvent.
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
                pageTurned = false;

                // Computed only for the log line below.
                int iPage = Math.round((float)getScrollX() / reflowPageWidth);

                // The finger moved left (toward later pages) while already on the last sub-page.
                if (e1.getX() > e2.getX() && subPage == subPagesCount - 1) {
                    return false;
                }

                if (e1.getX() < e2.getX() && subPage == 0) {
                    return false;
                }

                if (e1.getX() - e2.getX() > 320 && Math.abs(x) > 200) {
                    if (subPage + 1 < subPagesCount) {
                        subPage++;
                        pageTurned = true;
                    }

                } else if (e2.getX() - e1.getX() > 320 && Math.abs(x) > 200) {
                    if (subPage > 0) {
                        subPage--;
                        pageTurned = true;
                    }
                }
                Log.i("GtWebView","iPage = " + iPage + " mSubPage = " + subPage);
                return pageTurned;
            };
        };
        gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);

        webViewClient = new GtWebViewClient(this);
        this.setWebViewClient(webViewClient);

        // Zoom is turned on here, then overridden by setReflowMode and setFixedLayoutMode once the
        // mode is known.
        final WebSettings webSettings = this.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);  // Use for WebStorage
        webSettings.setDatabaseEnabled(true); // Use for Web SQL Storage
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(ConfigManager.getInstance().getConfigApp().screens.reader.features.debugWebView.getValue());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Desactiver la popup 'list menu' au selection d'un mot.
            webSettings.setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH | WebSettings.MENU_ITEM_PROCESS_TEXT);
        }

        // A true result consumes the long click, so while selection is locked no text selection
        // starts.
        setOnLongClickListener(v -> {
            return handleLongClick(v);
        });
    }

    /**
     * Must run after the layout is known, because the scroll helpers it calls use subPagesCount
     * and reflowPageWidth. In reflow mode it is therefore reached from onLayoutResized.
     */
    public void initPage() {
        if (isCancelling()) {
            setState(LoadingState.NotLoaded);
            return;
        }

        JavascriptUtils.executeCode(this, "ToggleTopBar.init();",  null);
        // The hilitor object created here is what highlightWords and clearHighlightedWords call
        // later, so it must exist before any search jump below.
        JavascriptUtils.executeCode(this, String.format("hilitor = new Hilitor(\'gt\',\'\',[\"%s\"]);hilitor.setMatchType(\'open\');", ColorUtils.toStringHex(ReaderActivity.HIGHLIGHT_COLORS)),  null);

        anchorsPositions.clear();
        AnchorUtils.retrieveAnchorsPositions(this, new AnchorUtils.AnchorsListener() {
            @Override
            public void onSuccess(ArrayList<AnchorUtils.AnchorPos> foundAnchors) {
                anchorsPositions.addAll(foundAnchors);
            }
            @Override
            public void onError() {
            }
        });

        // Set before the jumps so that code reacting to them, or checking isLoaded, sees the page
        // as ready.
        setState(LoadingState.Loaded);

        setPdfZoomed(ReaderEngine.getInstance().getBook().getFormat() != Book.BookFormat.PDF_HTML);

        // Only the first pending target present is applied, in this order of priority. A search
        // takes precedence over progression, and scrollToProgression also ignores progression
        // while a search is set.
        if (hasAnchor()) {
            Log.d("GtWebView", "initPage goto anchor " + getAnchor() );
            scrollToAnchor();
        } else if (hasSearch()) {
            highlightWords(getSearchStringToHighlight());
        } else if (hasProgression()) {
            Log.d("GtWebView", "initPage goto progression " + getProgression() );
            scrollToProgression();
        } else if (hasPageBreak()) {
            Log.d("GtWebView", "initPage goto PageBreak " + getPageBreak() );
            scrollToPageBreak();
        }

        ReaderEngine.getInstance().onPageFinished(this, url);

        if (null != pageChangeListener) {
            pageChangeListener.onPageChanged(pageNumber, subPage, subPagesCount);
        }

        // The view is shown and swiping unlocked only after the initial position is chosen, so the
        // user never sees the page at the wrong offset.
        setVisibility(View.VISIBLE);
        lockSwipe(false);

        Log.d("GtWebView", "onPageFinished " + subPagesCount + " pages");
    }

    /**
     * Requires setActivity first, because the full-screen video manager is built from the stored
     * activity. A new manager replaces the old one on each call.
     */
    public void initWebChromeClient(){
        if (null == webChromeClient) {
            webChromeClient = new GtWebChromeClient(this);
        }
        webChromeClient.setVideoFullScreenManager(new VideoFullScreenManager(activity));
        setWebChromeClient(webChromeClient);
    }

    /**
     * Compares the visible bottom edge with the content height scaled by the view's Y scale. For
     * example, content 2000 at scale 1, a view 800 tall and scrollY 1200 counts as the bottom.
     */
    public boolean isBottomScroll(){
        int pdfHeight = (int) Math.floor(getContentHeight() * getScaleY());
        int webViewHeight = getMeasuredHeight();
        return getScrollY() + webViewHeight >= pdfHeight;

    }

    public boolean isCancelling() {
        return state == LoadingState.Cancelling;
    }

    public boolean isLoaded() {
        return state == LoadingState.Loaded;
    }

    public boolean isLoading() {
        return state == LoadingState.Loading;
    }

    public boolean isPdfZoomed() {
        return pdfZoomed;
    }

    public boolean isRangyInitialized() {
        return rangyInitialized;
    }

    /**
     * Gates drawing of user inputs: Rangy must be ready, a book must be open, and a PDF_HTML book
     * must also have been zoomed. A null format counts as ready.
     */
    public boolean isReadyForDisplayInfos() {
        if (!isRangyInitialized()) return false;
        if (null == ReaderEngine.getInstance().getBook()) return false;
        return null == ReaderEngine.getInstance().getBook().getFormat() || ReaderEngine.getInstance().getBook().getFormat() != Book.BookFormat.PDF_HTML || isPdfZoomed();
    }

    public boolean isReflowMode() {
        return reflowMode;
    }

    public boolean loadedOrLoading() {
        return state == LoadingState.Loaded || state == LoadingState.Loading;
    }

    /**
     * Locking disables long click and haptic feedback, and handleLongClick then consumes any long
     * click that still arrives.
     */
    public void lockSelection(boolean lock){
        selectionLocked = lock;
        setLongClickable(!lock);
        setHapticFeedbackEnabled(!lock);
    }

    public void lockSwipe(boolean lock){
        Log.d("GtWebView","lockSwipe " + lock);
        swipeLocked = lock;
    }

    public boolean needToGoToLastSubPage() {
        return goToLastSubPage;
    }

    /**
     * @see OnCloseActionMode#onCloseActionMode(android.view.ActionMode.Callback)
     **/
    @Override
    public void onCloseActionMode(ActionMode.Callback callback) {
        ReaderActionModeManager.getInstance().onCloseActionMode(this);
    }

    /**
     * Number fields get the signed and decimal flags added, so the soft keyboard also offers a
     * minus sign and a decimal point.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        if ((outAttrs.inputType & InputType.TYPE_CLASS_NUMBER) ==
                InputType.TYPE_CLASS_NUMBER) {
            outAttrs.inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        return ic;
    }


    /**
     * Reloads only when the client recorded a network alert, and clears that alert so the next
     * connectivity event does not reload again.
     */
    @Subscribe
    public void onEvent(ConnectivityEvent event) {
        if (event.isConnected()
                && null != webViewClient
                && webViewClient.hasAlertNetwork()) {
            reload();
            webViewClient.resetAlertNetwork();
        }
    }

    /**
     * Three early exits: no open book resets the state, a zero-sized view returns and leaves the
     * state unchanged, and a cancelled load resets to NotLoaded.
     */
    public void onPageFinished(String url) {

        if (null == ReaderEngine.getInstance().getBook()) {
            Log.w("DEBUG", "*** Book already closed! ***");

            setState(LoadingState.NotLoaded);
            return;
        }

        if ( getWidth()==0 || getHeight()==0) {
            Log.w("DEBUG", "*** Webview size = 0,0 ! ***");
            return;
        }

        if (isCancelling()) {
            setState(LoadingState.NotLoaded);
            return;
        }

        // Density, used below to turn device pixels into CSS pixels.
        scale = this.getResources().getDisplayMetrics().density;

        // In reflow mode initPage runs later, from the resizeLayout callback.
        if(isReflowMode()) {
            setLayout(null);
        }
        else{
            subPage = 0;
            subPagesCount = 1;

            // Fits the fixed page inside the view and centres it along the other axis. With a view
            // of 1080x1920, density 3 and content of 600x800, the content ratio 0.75 is not below
            // 0.5625, so width is the reference: zoom = 1080/(600*3) = 0.6, and offsetY =
            // (1920/(3*0.6) - 800)/2, about 133, plus 2, giving 135px top and bottom padding.
            if(fixedLayoutMode){
                float ratio = (float)getWidth() / (float)getHeight();
                float ratioContent = (float)content.getWidth() / (float)content.getHeight();

                float offsetX = 0;
                float offsetY = 0;
                float zoom;

                if (ratioContent < ratio) {
                    // le pleine hauteur de la fenetre soit la référence
                    zoom =  (float)getHeight() / ((float)content.getHeight() * scale);
                    offsetX = (((float)getWidth() / (scale * zoom)) - content.getWidth()) / 2;
                } else {
                    // le pleine largeur de la fenetre est la référence
                    zoom =  (float)getWidth() / ((float)content.getWidth() * scale);
                    offsetY = (((float)getHeight() / (scale * zoom)) - content.getHeight()) / 2;
                }

                offsetY += 2;

                int width = content.getWidth();
                int height = content.getHeight();
                // Initial scale 1 leaves sizing to the CSS zoom injected below.
                setInitialScale(1);

                // Uses Locale.US so that the zoom float is written with a dot, as JavaScript
                // expects. Element ids must exist in the loaded page, or the script fails at the
                // first missing one.
                evaluateJavascript(String.format(Locale.US, "(function(){ var bodyFixedLayout = document.getElementById('BODY_FIXED_LAYOUT'); bodyFixedLayout.style.zoom = %f;" +
                        "var divToScale = document.getElementById('DIV_TO_SCALE');divToScale.style.width='%dpx';divToScale.style.height='%dpx';divToScale.style.padding='%dpx %dpx';" +
                        "var tableToScale = document.getElementById('TABLE_TO_SCALE');tableToScale.style.width='%dpx';tableToScale.style.height='%dpx';" +
                        "var tdPage1 = document.getElementById('TD_PAGE_1');tdPage1.style.width='%dpx';tdPage1.style.height='%dpx';" +
                        "var divPage1 = document.getElementById('DIV_PAGE_1');divPage1.style.width='%dpx';divPage1.style.height='%dpx';})();", zoom, width, height,
                        (int)offsetY, (int)offsetX, width, height, width, height, width, height), null);
            }

            initPage();
        }
    }

    @Override
    public void onPageReady() {
        Log.i("GtWebView","========= onPageReady " +content.getPath() + "==========");
    }

    @Override protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        Log.d("GtWebView",oldX + "," + oldY + "=>" + x + "," + y + " :" + url);

        // Outside reflow mode an event is posted whenever the view is at its top or bottom edge,
        // including a page too short to scroll at all.
        if (!isReflowMode() && (!canScrollVertically(1) || !canScrollVertically(-1)))
            EventsManager.getEventBus().post(new GtWebView.WebViewScrollEvent(this, -1, -1));

        super.onScrollChanged(x, y, oldX, oldY);
    }

    /**
     * Any touch first closes a highlight action bar. In reflow mode touches go through the fling
     * detector, vertical movement is pinned to the touch-down Y, and releasing snaps to the
     * nearest column page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ReaderActionModeManager.getInstance().isHighlightActionBarDisplayed()) {
            ReaderActionModeManager.getInstance().finishActionMode();
        }

        if (isReflowMode()) {
            // With swiping locked all touches are consumed, so the WebView neither scrolls nor
            // selects.
            if (!canSwipe()) {
                return true;
            }
            gestureDetector.onTouchEvent(ev);

            // A fling already changed subPage, so the scroll is animated to it, listeners are
            // told, and the event is consumed without reaching the WebView.
            if (pageTurned) {
                animateToSubPage(subPage, true);
                if (null != pageChangeListener) {
                    pageChangeListener.onPageChanged(pageNumber, subPage, subPagesCount);
                }
                EventsManager.getEventBus().post(new SubPageChangedEvent(content, 0, 0, subPage, subPagesCount));
                pageTurned = false;
                return true;
            }

            int iPage;

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Replacing Y with the touch-down Y stops the reflowed page from scrolling
                    // vertically while it is dragged sideways.
                    ev.setLocation(ev.getX(), touchY);
                    return super.onTouchEvent(ev);
                case MotionEvent.ACTION_DOWN:
                    touchY = ev.getY();
                    touchX = ev.getX();
                    return super.onTouchEvent(ev);
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    ev.setLocation(ev.getX(), touchY);

                    // Rounds to the nearest page: with scrollX 1700 and a width of 1080, 1.57
                    // rounds to 2, so a drag past the midpoint lands on the next page.
                    iPage = Math.round((float) getScrollX() / reflowPageWidth);
                    subPage = iPage;
                    animateToSubPage(subPage, true);

                    if (null != pageChangeListener) {
                        pageChangeListener.onPageChanged(pageNumber, subPage, subPagesCount);
                    }
                    EventsManager.getEventBus().post(new SubPageChangedEvent(content, 0, 0, subPage, subPagesCount));
                }
                break;

                default:
                    return super.onTouchEvent(ev);
            }

            return super.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Does nothing when note is null. The highlight is optional and is only made current when
     * given.
     */
    public void openNote(Note note, Highlight highlight) {
        if (null != note) {

            if (null != highlight) {
                HighlightManager.getInstance().setCurrentHighlight(highlight);
            }
            NoteManager.getInstance().setCurrentNote(note);
            EventsManager.getEventBus().post(new NoteUIEvent(NoteUIEvent.UPDATE));
        }
    }

    public void resetAlertNetwork() {
        if (null != webViewClient) {
            webViewClient.resetAlertNetwork();
        }
    }

    /**
     * Every '#' is removed, not only a leading one. Reflow mode asks the page which column holds
     * the element, while other modes let the page scroll itself and reset subPage to 0.
     */
    public void scrollToAnchor(final String anchor) {
        final String anchorFinal = anchor.replaceAll("#","");
        Log.d("GtWebView","scrollToAnchor(" + anchor + ")");

        if (isReflowMode()){
            evaluateJavascript("getSubPageByElementId('" + escapeJsString(anchorFinal) + "')", value -> scrollToElementSubPage(anchorFinal, value));
        } else {
            evaluateJavascript("goToAnchor('" + escapeJsString(anchorFinal) + "')", value -> onAnchorReached(value));
        }
    }

    /**
     * A non-null highlight is stored even before Rangy is ready; a later call, even with null,
     * scrolls to the stored highlight once Rangy is initialized, and then clears it.
     */
    public void scrollToHighlight(Highlight highlight) {
        if (null != highlight) {
            setHighlightToScroll(highlight);
        }

        if (!isRangyInitialized()) return;

        if (null != getHighlightToScroll()) {
            scrollToHighlight(getHighlightToScroll().getId());
            setHighlightToScroll(null);
        }
    }

    public void scrollToLastSubPage() {
        scrollToSubPage(subPagesCount - 1);
    }

    /**
     * In reflow mode only X counts and is turned into a whole sub-page. Elsewhere both offsets go
     * straight to scrollTo in device pixels.
     */
    public void scrollToOffset(double offsetX, double offsetY) {
        Log.d("Scroll","scrollToOffset:" + offsetX + "," + offsetY );
        if (isReflowMode()) {
            scrollToSubPage(getSubPageFromOffset(offsetX));
            if (null != pageChangeListener) {
                pageChangeListener.onPageChanged(pageNumber, subPage, subPagesCount);
            }
        }
        else{
            scrollTo((int) offsetX, (int) offsetY);
        }
    }

    /**
     * Uses the page-break position script only in reflow mode with the patch flag on; otherwise
     * the page break is handled as an ordinary anchor.
     */
    public void scrollToPageBreak(String anchor) {
        if (isReflowMode() && ConfigManager.getInstance().getInternalConfig().enablePageBreakPatch) {
            evaluateJavascript("getPageBreakPos('" + escapeJsString(anchor) + "')", value -> scrollToPageBreakSubPage(anchor, value));

        } else {
            scrollToAnchor(anchor);
        }
    }

    /**
     * The page index is (subPagesCount - 1) * progression / 10000: with 11 sub-pages and
     * progression 5000, 10 * 5000 = 50000 gives sub-page 5. It runs once, because progression is
     * cleared afterward, and it is skipped while a search is pending.
     */
    public void scrollToProgression() {
        Log.d("GtWebView","scrollToProgression " + progression);

        if (progression != null && !hasSearch()) {
            int pageNum = (subPagesCount - 1) * progression.intValue();
            pageNum = (int) (Math.round(pageNum) / 10000.0f);
            scrollToSubPage(pageNum);
            progression = null;

            if (null != pageChangeListener) {
                pageChangeListener.onPageChanged(pageNumber, subPage, subPagesCount);
            }
        }
    }

    /**
     * No bounds check: the caller must pass a value between 0 and subPagesCount - 1. It jumps
     * without animation and always posts SubPageChangedEvent, even when the page did not change.
     */
    public void scrollToSubPage(int subPage) {
        Log.d("GtWebView","scrollToSubPage " + subPage);
        this.subPage = subPage;
        scrollTo(this.subPage * reflowPageWidth, 0);
        EventsManager.getEventBus().post(new SubPageChangedEvent(content, 0, 0, this.subPage, subPagesCount));
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Passing false leaves the current settings as they are.
     */
    public void setFixedLayoutMode(boolean fixedLayoutMode) {
        this.fixedLayoutMode = fixedLayoutMode;

        if (fixedLayoutMode) {
            final WebSettings webSettings = this.getSettings();
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setUseWideViewPort(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    public void setGoToLastSubPage(boolean goToLastSubPage) {
        this.goToLastSubPage = goToLastSubPage;
    }

    public void setHighlightToScroll(Highlight highlightToScroll) {
        this.highlightToScroll = highlightToScroll;
    }

    /**
     * Sends the view size in CSS pixels, for example 1080x1920 at density 3 becomes 360x640, with
     * accessibility font, colours and margin ratio. The result callback onLayoutResized finishes
     * the layout. The margin ratio defaults to 100 and becomes the font size divided by 7 when a
     * font accessibility setting is active.
     */
    public void setLayout(final WebViewLayoutListener listener) {
        Log.d("GtWebView","Scale=" + getScale() + "(" + getScaleX() + "," +getScaleY() + ")" + "   Density=" + scale );

        int width = (int) ((float) getWidth() / scale);
        int height = (int) ((float) getHeight() / scale);

        // Page mode value 2 is sent to the script as a boolean.
        boolean pagePerSheet = AccessibilityManager.getInstance().getCurrentPageMode() == 2;

        String layoutFont = "";
        String layoutColor = "transparent";
        String foregroundColor = "transparent";
        int marginRatio = 100;

        if (ReaderEngine.getInstance().hasFontAccessibility()) {
            final Accessibility bookAccessibility = AccessibilityManager.getInstance().getBookAccessibility(ReaderEngine.getInstance().getSharingId());
            // Font name and file path are joined with "!!!" into one string.
            layoutFont = bookAccessibility.getFontName() + "!!!file://" + AccessibilityManager.getInstance().getCurrentFontPath();
            marginRatio = AccessibilityManager.getInstance().getFontSize(bookAccessibility) / 7;

            if (!AccessibilityManager.getInstance().getContrast(bookAccessibility).equals("default")) {
                layoutColor = AccessibilityManager.getInstance().getBackgroundColorFromContrast(bookAccessibility.getContrastName());
                foregroundColor = AccessibilityManager.getInstance().getFontColorFromContrast(bookAccessibility.getContrastName());
            }
        }

        int pageNumberColor = 0;
        float pageNumberFontSize = 0.1f;
        float pageNumberOpacity = 0.0f;

        evaluateJavascript("resizeLayout(" + width + "," + height + ",'" + layoutColor + "','" + foregroundColor + "','" + layoutFont + "'," + marginRatio + "," + pageNumberColor + "," + pageNumberFontSize + "," + pageNumberOpacity + "," + pagePerSheet + ");", value -> onLayoutResized(listener, value));
    }

    /**
     * Has no effect until initWebChromeClient has created the chrome client, so it must be called
     * after that.
     */
    public void setLoadingProgressListener(LoadingProgressListener loadingProgressListener) {
        if (null != webChromeClient) {
            webChromeClient.setLoadingProgressListener(loadingProgressListener);
        }
    }

    public void setNoteToOpen(Note note, Highlight highlight) {
        this.noteToOpen = note;
        this.highlightNoteToOpen = highlight;
    }

    public void setPageBreak(String pageBreak) {
        this.pageBreak = pageBreak;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPdfZoomed(boolean pdfZoomed) {
        this.pdfZoomed = pdfZoomed;
    }

    public void setProgression(Integer progression) {
        Log.d("GtWebView","setProgression " + progression);
        this.progression = progression;
    }

    public void setRangyInitialization(boolean initialized) {
        this.rangyInitialized = initialized;
    }

    /**
     * Reflow disables every zoom control so horizontal scrolling stays aligned to whole column
     * pages. Scroll mode turns zoom back on with an overview-sized wide viewport.
     */
    public void setReflowMode(boolean reflowMode) {
        this.reflowMode = reflowMode;

        final WebSettings webSettings = this.getSettings();

        if (isReflowMode()){
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setSupportZoom(false);
            webSettings.setUseWideViewPort(false);
        }
        else{
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSearchStringToHighlight(String searchStringToHighlight) {
        this.searchStringToHighlight = searchStringToHighlight;
    }

    public void setState(LoadingState state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Requires setActivity first, since the dialog is built from the stored activity.
     */
    public void showAlertNetworkDialogIfNecessary() {
        if (webViewClient.hasAlertNetwork()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(LocalizationManager.getInstance().translateString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"));
            alert.setTitle(LocalizationManager.getInstance().translateString("GT_ALERT_NETWORK_UNAVAILABLE_TITLE"));
            alert.setPositiveButton("Ok", GtWebView::ignoreDialogClick);
            alert.show();
        }
    }

    /**
     * Both startActionMode overloads ignore the platform callback and hand selection menus to
     * ReaderActionModeManager.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return ReaderActionModeManager.getInstance().startActionMode(this);
    }

    public void stopAllMedias() {
        evaluateJavascript("stopAllMedias();", null);
    }

    /**
     * Only reflow mode re-runs the layout; in other modes the listener is never called.
     */
    public void updateContent(final WebViewLayoutListener listener) {
        if(isReflowMode()){
            setLayout(listener);
        }
    }

    private boolean handleLongClick(View v) {
        return selectionLocked;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return ReaderActionModeManager.getInstance().startActionMode(this);
    }

    /**
     * Animates the scrollX property over 300 ms from the current position to the page's left edge;
     * without animation it jumps there.
     */
    private void animateToSubPage(int subpage, boolean animate) {
        if (animate){
            ObjectAnimator.ofInt(this, "scrollX", getScrollX(), subpage * reflowPageWidth).setDuration(300).start();
        }
        else {
            scrollTo(subpage * reflowPageWidth, 0);
        }
    }

    /**
     * Falls back to the user's email when no watermark text is set, and shows it after the display
     * name.
     */
    private void applyWatermark() {
        if (ConfigManager.getInstance().getConfigApp().features.bookWatermark.getValue()) {
            String watermark = UsersManager.getInstance().getWatermark() != null ? UsersManager.getInstance().getWatermark() : UsersManager.getInstance().getEmail();
            evaluateJavascript(String.format("GtPdfJS.setWatermark('%s %s');", escapeJsString(UsersManager.getInstance().getDisplayName()), escapeJsString(watermark)), null);
        }
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. A null input gives null back.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private void scrollToPageBreakSubPage(String anchor, String value) {
        scrollToSubPageResult(anchor, value);
    }

    /**
     * The script result must be a plain integer. Anything else, such as "null" for a missing
     * element, is logged and the position is left unchanged. The listener is told only when the
     * sub-page actually changed.
     */
    private void scrollToSubPageResult(final String anchor, String value) {
        try {
            int prevSubPage = getSubPage();
            int nSubPage = Integer.parseInt(value);
            scrollToSubPage(nSubPage);
            if (null != pageChangeListener && prevSubPage != nSubPage) {
                pageChangeListener.onPageChanged(pageNumber, subPage, subPagesCount);
            }
        } catch (NumberFormatException e) {
            Log.e("GtWebView", "Unable to scroll to #" + anchor);
        }
    }

    /**
     * The callback receives a JSON-encoded string: it is unescaped, the surrounding quotes are cut
     * off, and left and top are read. X is snapped to a page boundary, and Y is offset to centre
     * the highlight.
     */
    private void onHighlightPosition(String value) {
        if (value != null) {
            try {
                value = StringEscapeUtils.unescapeJson(value);
                JSONObject result = new JSONObject(value.substring(1, value.length() - 1));
                double x = snapToPageX(result.getDouble("left"));
                double y = computeOffsetY(result.getDouble("top"));

                scrollToOffset(x, y);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Converts CSS pixels to device pixels, then raises the target by half the view height: top
     * 400 at density 3 in a view 1920 tall gives 1200 - 960 = 240. Negative results are clamped to
     * 0.
     */
    private double computeOffsetY(double y) {
        y = y * scale;
        y -= getHeight() / 2;    // Pour scroller un peu moins haut
        if (y < 0) y = 0;
        return y;
    }

    private void onAnchorReached(String value) {
        subPage = 0;

        if (null != pageChangeListener) {
            pageChangeListener.onPageChanged(pageNumber, 0, subPagesCount);
        }
    }

    /**
     * The script returns the column count and a width as a quoted "a,b" string, and null becomes
     * "1,1". The width is increased by one and divided by the column count: "2,3" gives 4 / 2 = 2
     * sub-pages, and the null default gives 2 / 1 = 2.
     */
    private void onLayoutResized(GtWebView.WebViewLayoutListener listener, String value) {
        Log.d("GtWebView","resizeLayout() => " + value);

        value = value == null || value.equals("null") ? "1,1" : value;
        String[] values = value.replace("\"", "").split(",");
        int nColumnCount = Integer.parseInt(values[0]);
        int nCharacterWidth = Integer.parseInt(values[1]);

        ++nCharacterWidth;

        subPagesCount = nCharacterWidth / nColumnCount;

        // Set before scrollToSubPage and initPage, because both compute offsets from it.
        reflowPageWidth = getWidth();

        // Landing on the last sub-page takes priority over any jump initPage makes afterward only
        // if that pending target is absent.
        if (needToGoToLastSubPage()) {
            scrollToSubPage(subPagesCount - 1);
        } else {
            subPage = 0;
        }
        Log.d("GtWebView","resizeLayout() mSubPagesCount=" + subPagesCount + ",mReflowPageWidth=" + reflowPageWidth);

        initPage();

        // The listener is notified only after initPage has run.
        if (null != listener) {
            listener.onFinish();
        }
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // Do nothing
    }

    /**
     * After a synchronization finishes, every user-input manager redraws on this page, but only
     * once the page is ready to show them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchroEvent event) {
        if (event.getState() == SynchronizationManager.State.DONE  && isReadyForDisplayInfos()) {
            for (UserInputManager manager : UserInputsManager.getInstance().getManagers()) {
                manager.onPageFinished(this, "");
            }
        }
    }

    /**
     * The bus is shared by all web views, so only an event for this instance is handled. This
     * handler or the Rangy one, whichever arrives last, triggers the redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PdfDidZoomEvent event) {
        if (event.getWebView() == this && isRangyInitialized()) {
            setPdfZoomed(true);
            if (isReadyForDisplayInfos()) {
                reapplyUserInputs();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RangyInitializedEvent event) {
        // Marks Rangy ready, which also releases any highlight stored by scrollToHighlight for its
        // next call.
        if (event.getWebview() == this) {
            setRangyInitialization(true);
            if (isReadyForDisplayInfos()) {
                reapplyUserInputs();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AltMediaChangeEvent event) {
        if (event.isAltMediaEnabled()) {
            evaluateJavascript("window.Tools.initTextAltOnMedia('"+LocalizationManager.getInstance().getCurrentLanguage()+"')", null);
        }else{
            evaluateJavascript("window.Tools.cancelTextOnMediaAlt()", null);
        }
    }

    /**
     * A one-shot jump: an empty value is ignored and left in place, and a non-empty one is cleared
     * after use.
     */
    public void scrollToPageBreak() {
        if (pageBreak != null && !pageBreak.isEmpty()) {
            scrollToPageBreak(pageBreak);
            pageBreak = null;
        }
    }

    public void scrollToAnchor() {
        if (anchor != null && !anchor.isEmpty()) {
            scrollToAnchor(anchor);
            anchor = null;
        }
    }

    public void scrollToHighlight(final String highlightId) {
        evaluateJavascript(String.format("GtRangy.getHighlightPosition('%s')", highlightId), value -> onHighlightPosition(value));
    }

    /**
     * Redraws user inputs, then the watermark, then search hits. Called only once
     * isReadyForDisplayInfos is true.
     */
    private void reapplyUserInputs() {
        for (UserInputManager manager : UserInputsManager.getInstance().getManagers()) {
            manager.onPageFinished(this, "");
        }

        applyWatermark();

        if (hasSearch()) {
            highlightWords(getSearchStringToHighlight());
        }
    }

    private void scrollToElementSubPage(String anchor, String value) {
        scrollToSubPageResult(anchor, value);
    }

    /**
     * Scales CSS X to device pixels and drops the remainder within the view width, so the result
     * is the left edge of its page: 500 at density 3 is 1500, and 1500 - (1500 % 1080) = 1080.
     */
    private double snapToPageX(double offsetX) {
        offsetX = offsetX * scale;
        offsetX = offsetX - (offsetX % getWidth());
        if (offsetX < 0) offsetX = 0;
        return offsetX;
    }

    /**
     * hilitor.apply returns an array of match positions, and only the first is used. An empty
     * array leaves the scroll as it is. Reflow mode uses the match's X, while other modes use its
     * Y.
     */
    private void scrollToJsonPosition(String pos) {
        Log.d("GtWebView",pos);
        try {
            pos = StringEscapeUtils.unescapeJson(pos);
            JSONArray array = new JSONArray(pos);

            if (array.length() > 0) {
                double offsetX = 0;
                double offsetY = 0;

                if (isReflowMode()){
                    offsetX = snapToPageX(((JSONObject) array.get(0)).getDouble("x"));
                }
                else{
                    offsetY = computeOffsetY(((JSONObject) array.get(0)).getDouble("y"));
                }

                scrollToOffset(offsetX, offsetY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public GtWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
