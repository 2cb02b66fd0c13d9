/*
 * Opens books and assignments, turns their page files into HTML for a WebView, and tracks which
 * page is being read. getInstance hands out one shared engine. init must run first, because it
 * registers the URL handlers, content modifiers and page-finished listeners that later calls look
 * up. openBook or openAssignment then loads the book and its config through loadBook2 and decides
 * where reading starts. After that, loadPage builds each page's HTML, onPageFinished runs the
 * listeners by priority once the WebView has loaded it, and setCurrentPageId records navigation
 * and posts analytics until closeBook clears the book.
 */
package com.talmelin.core.engines.reader;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.talmelin.core.analytics.events.AnalyticsEventCloseBook;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventOpenBook;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.config.v3.book.ConfigBook;
import com.talmelin.core.engines.reader.contentmodifiers.ContentModifierContext;
import com.talmelin.core.engines.reader.contentmodifiers.CupContentModifier;
import com.talmelin.core.engines.reader.contentmodifiers.DefaultContentModifier;
import com.talmelin.core.engines.reader.contentmodifiers.EpubFixedLayoutContentModifier;
import com.talmelin.core.engines.reader.contentmodifiers.EpubReflowContentModifier;
import com.talmelin.core.engines.reader.contentmodifiers.GtContentModifier;
import com.talmelin.core.engines.reader.contentmodifiers.IContentModifier;
import com.talmelin.core.engines.reader.contentmodifiers.PdfHtmlContentConverter;
import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;
import com.talmelin.core.engines.reader.listeners.OnSidebarInflateListener;
import com.talmelin.core.engines.reader.postloadingmodifiers.IPostLoadingContentModifier;
import com.talmelin.core.engines.reader.url_managers.UrlManager;
import com.talmelin.core.engines.reader.url_managers.UrlManagerDocs;
import com.talmelin.core.engines.reader.url_managers.UrlManagerExternalLink;
import com.talmelin.core.engines.reader.url_managers.UrlManagerFile;
import com.talmelin.core.engines.reader.url_managers.UrlManagerMailTo;
import com.talmelin.core.engines.reader.url_managers.UrlManagerTel;
import com.talmelin.core.managers.AssignmentEvaluationManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.ReaderActionModeManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.userinputs.RangyManager;
import com.talmelin.core.managers.userinputs.UserInputManager;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.ui.assignment.ReadOnlyAssignment;
import com.talmelin.core.ui.assignment.SetEvaluationMode;
import com.talmelin.core.ui.reader.NavigationHelpers;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.Metrics;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One instance holds the state of the open book or assignment, so every static-free getter here
 * reads whatever the last openBook or openAssignment set.
 */
public class ReaderEngine {

    /**
     * A target location inside the book: a page id plus optional markers (progression, anchor,
     * highlight, note, search string, page break); readers of it check the matching hasX method
     * before using a marker.
     */
    public static class PagePosition {
        private String pageId;
        private Integer progression;
        private String anchorId;
        private Highlight highlight;
        private Note note;
        private String searchString;
        private String pageBreak;

        public PagePosition(String pageId) {
            this.pageId = pageId;
        }

        public PagePosition(String pageId, Integer progression) {
            this.pageId = pageId;
            this.progression = progression;
        }

        public PagePosition(String pageId, String anchorId) {
            this.pageId = pageId;
            this.anchorId = anchorId;
        }

        public PagePosition(String pageId, Highlight highlight) {
            this.pageId = pageId;
            this.highlight = highlight;
        }

        public PagePosition(String pageId, Note note, Highlight highlight) {
            this.pageId = pageId;
            this.note = note;
            this.highlight = highlight;
        }

        /**
         * For type "note" the same object is stored as both highlight and note, so the cast to
         * Highlight only works if the runtime object is also a Highlight; any other type leaves
         * only the page id set.
         */
        public PagePosition(UserInput userInput) {
            this.pageId = userInput.getPageId();
            switch (userInput.getType()) {
                case "note":
                    this.highlight = (Highlight) userInput;
                    this.note = (Note) userInput;
                    break;
                case "highlight":
                    this.highlight = (Highlight) userInput;
                    break;
            }
        }

        /**
         * Removes every "#", so "#sec2" and "sec2" give the same anchor.
         */
        public String getAnchorId() {
            return anchorId != null ? anchorId.replace("#", "") : null;
        }

        public Highlight getHighlight() {
            return highlight;
        }

        public Note getNote() {
            return note;
        }

        public String getPageBreak() {
            return pageBreak;
        }

        public String getPageId() {
            return pageId;
        }

        public Integer getProgression() {
            return progression;
        }

        public String getSearchString() {
            return searchString;
        }

        /**
         * Tests the stripped value, so an anchor of just "#" counts as no anchor.
         */
        public boolean hasAnchor() {
            return !StringUtils.isBlank(getAnchorId());
        }

        public boolean hasHighlight() {
            return getHighlight() != null;
        }

        public boolean hasNote() {
            return note != null;
        }

        public boolean hasPageBreak() {
            return pageBreak != null;
        }

        public boolean hasProgression() {
            return getProgression() != null;
        }

        public boolean hasSearch() {
            return getSearchString() != null;
        }

        public void setPageBreak(String pageBreak) {
            this.pageBreak = pageBreak;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }
    }

    /**
     * onPageFinished runs the HIGH set, then NORMAL, then LOW; order inside one level follows
     * HashSet iteration and is not defined.
     */
    public enum OnPageFinishedPriority {
        LOW,
        NORMAL,
        HIGH
    }

    /**
     * Creates the shared engine on the first call and returns that same object afterwards; there
     * is no locking around the creation.
     */
    public static ReaderEngine getInstance() {
        if (ReaderEngine.instance == null) {
            ReaderEngine.instance = new ReaderEngine();
        }
        return ReaderEngine.instance;
    }

    final private static String TAG = "ReaderEngine";

    static private ReaderEngine instance;

    private int webViewWidth;
    private int webViewHeight;

    private int level = 5;

    private String currentPageId;
    private String currentPageTitle;

    private Book book;
    private ConfigBook configBook;
    /**
     * firstPage is set by loadBook2 to the book's first content path at progression 0;
     * lastOpenPage is where the reader should open and is chosen by the openBook variants.
     */
    private PagePosition firstPage;
    private PagePosition lastOpenPage;

    /**
     * Non-null while an assignment is open; content id, project id, sharing id and content layout
     * then come from the assignment rather than the book.
     */
    private Assignment assignment;

    /**
     * The set for a level is created on the first add to that level; the set blocks duplicates
     * within one level, but the same listener can still be registered at two levels.
     */
    private HashMap<OnPageFinishedPriority, HashSet<OnPageFinishedListener>> onPageFinishedListeners = new HashMap<>();

    private ArrayList<OnSidebarInflateListener> sidebarInflateListeners = new ArrayList<>();

    /**
     * Checked in insertion order by shouldOverrideUrlLoading, and the first manager that claims a
     * URL ends the search.
     */
    private final ArrayList<UrlManager> urlManagers = new ArrayList<>();

    /**
     * Keyed by the names loadPage switches on, so a key used there must be registered here by
     * init.
     */
    private final HashMap<String, IContentModifier> contentModifiers = new HashMap<>();

    /**
     * Keyed by caller-chosen id; adding with an existing id replaces the earlier modifier.
     */
    private final HashMap<String, IPostLoadingContentModifier> postLoadingContentModifiers = new HashMap<>();

    /**
     * Cached page list; null means not built yet, and loadBook2 and setLevel reset it to null.
     */
    private ArrayList<HasContent> pages = null;

    private boolean overrideUrlLoadingEnabled = true;

    /**
     * Gets or creates the set for the given priority, then adds the listener to it.
     */
    public void addOnPageFinishedListener(OnPageFinishedListener listener,
                                          OnPageFinishedPriority level) {
        HashSet<OnPageFinishedListener> oldListeners = onPageFinishedListeners.get(level);
        if (oldListeners == null) {
            oldListeners = new HashSet<>();
            onPageFinishedListeners.put(level, oldListeners);
        }
        oldListeners.add(listener);
    }

    /**
     * Keeps registration order and skips a listener that is already present.
     */
    public void addOnSidebarInflateListener(OnSidebarInflateListener listener) {
        if (!sidebarInflateListeners.contains(listener)) {
            sidebarInflateListeners.add(listener);
        }
    }

    public void addPostLoadingContentModifier(String id, IPostLoadingContentModifier contentModifier) {
        postLoadingContentModifiers.put(id, contentModifier);
    }

    /**
     * Does nothing without an open book. Synchronization and the close event happen before the
     * fields are cleared, because getProjectId reads the book and assignment. Assignments in mode
     * 1 are also closed through the evaluation manager. Only book and assignment are cleared; the
     * other fields keep their values.
     */
    public void closeBook() {
        if (book == null) return;
        SynchronizationManager.synchronize();
        EventsManager.getEventBus().post(new AnalyticsEventCloseBook(getProjectId()));

        if (assignment != null) {
            if (assignment.getMode() == 1) {
                AssignmentEvaluationManager.getInstance().closeAssignment(assignment);
            }
        }

        book = null;
        assignment = null;
    }

    public void enableOverrideUrlLoading(boolean overrideUrlLoadingEnabled) {
        this.overrideUrlLoadingEnabled = overrideUrlLoadingEnabled;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public String getBaseUrl(HasContent page) {
        String baseUrl = "file://" + new File(getContentPath(page));
        Log.d(TAG, "Base URL : " + baseUrl);
        return baseUrl;
    }

    public Book getBook() {
        return book;
    }

    public ConfigBook getConfigBook() {
        return configBook;
    }

    /**
     * Uses the assignment id when an assignment is open, else the book id, else null.
     */
    public String getContentId() {
        String bookId = null;
        if (assignment != null) {
            bookId = assignment.getId();
        } else if (book != null) {
            bookId = book.getId();
        }
        return bookId;
    }

    public String getContentLayout() {
        if (assignment != null) {
            return ConfigManager.getInstance().getInternalConfig().readerAssignmentContentLayout;
        } else if (book != null) {
            return ConfigManager.getInstance().getInternalConfig().readerBookContentLayout;
        }
        return null;
    }

    public HashMap<String, IContentModifier> getContentModifiers() {
        return contentModifiers;
    }

    /**
     * Needs an open book, since getBook() is dereferenced directly; returns whatever the book
     * finds for the current id.
     */
    public Content getCurrentPage() {
        return getBook().getPageWithId(getCurrentPageId());
    }

    public String getCurrentPageId() {
        return currentPageId;
    }

    public String getCurrentPageTitle() {
        return currentPageTitle;
    }

    public PagePosition getFirstPage() {
        return firstPage;
    }

    public PagePosition getLastOpenPage() {
        return lastOpenPage;
    }

    public String getModuleVersion() {
        return (book != null) ? book.getVersion() : "";
    }

    /**
     * Horizontal padding that centers a spread narrower, in aspect, than the usable screen (screen
     * height minus status and soft-button bars). For example, content 600x800 with 2 columns needs
     * width 1200; on a 2000x1000 screen the ratio 1.5 is below 2, so padding = (800*2000/1000 -
     * 1200)/2 = 200, measured in content units, not screen pixels. Equal ratios give 0.
     */
    protected int getPagePaddingLeft(Context context, float contentWidth, float contentHeight,
                                     int numberOfColumn) {
        float screenHeight =
                Metrics.get(context).heightPixels - Metrics.getStatusBarHeight(context) - Metrics.getSoftButtonsBarHeight(context);
        float screenWidth = Metrics.get(context).widthPixels;
        float widthNeeded = contentWidth * (float) numberOfColumn;
        int padding = 0;

        if (widthNeeded / contentHeight < screenWidth / screenHeight) {
            padding = (int) (((contentHeight * screenWidth / screenHeight) - widthNeeded) / 2);
        }

        Log.d(TAG, "page " + contentWidth + "x" + contentHeight + ", screen =" + screenWidth + "x" +
                screenHeight + ", " + padding);

        return padding;
    }

    /**
     * Vertical counterpart for a spread wider than the screen. For example, content 600x800 with 2
     * columns on a 1000x1000 screen: 1.5 > 1, so padding = (2*1000*600/1000 - 800)/2 = 200 content
     * units. Only one of the two padding methods returns non-zero for a given input.
     */
    protected int getPagePaddingTop(Context context, float contentWidth, float contentHeight,
                                    int numberOfColumn) {
        float screenHeight =
                Metrics.get(context).heightPixels - Metrics.getStatusBarHeight(context) - Metrics.getSoftButtonsBarHeight(context);
        float screenWidth = Metrics.get(context).widthPixels;
        float widthNeeded = contentWidth * (float) numberOfColumn;
        int padding = 0;

        if (widthNeeded / contentHeight > screenWidth / screenHeight) {
            padding =
                    (int) (((numberOfColumn * screenHeight * contentWidth / screenWidth) - contentHeight) / 2);
        }

        Log.d(TAG, "page " + contentWidth + "x" + contentHeight + ", screen =" + screenWidth + "x" +
                screenHeight + ", " + padding);

        return padding;
    }

    /**
     * Built lazily from the book; with no book it stays null and is retried on the next call.
     */
    public ArrayList<HasContent> getPages() {
        if (pages == null) {
            pages = (book != null) ? book.getPages(true) : null;
        }
        return pages;
    }

    public HashMap<String, IPostLoadingContentModifier> getPostLoadingContentModifiers() {
        return postLoadingContentModifiers;
    }

    /**
     * Assignment id when an assignment is open, otherwise the book's project id, or null if
     * nothing is open.
     */
    public String getProjectId() {
        String projectId = null;
        if (assignment != null) {
            projectId = assignment.getId();
        } else if (book != null) {
            projectId = book.getProjectId();
        }
        return projectId;
    }

    /**
     * Empty string when nothing is open; in project mode a book shares by project id, otherwise by
     * book id.
     */
    public String getSharingId() {
        String value = "";
        if (assignment != null) {
            value = getAssignment().getId();
        } else if (book != null) {
            value = ContentManager.getInstance().isProjectMode() ? book.getProjectId() : book.getId();
        }
        return value;
    }

    public ArrayList<UrlManager> getUrlManagers() {
        return urlManagers;
    }

    /**
     * Requires an open book; PDF_HTML books never get it, other formats follow the app's reader
     * accessibility flag.
     */
    public boolean hasAltTextAccessibility() {
        if (book.getFormat() == Book.BookFormat.PDF_HTML) return false;
        return ConfigManager.getInstance().getConfigApp().screens.reader.features.accessibility.getValue();
    }

    /**
     * Same rule as hasAltTextAccessibility: off for PDF_HTML, otherwise the app accessibility
     * flag.
     */
    public boolean hasFontAccessibility() {
        if (book.getFormat() == Book.BookFormat.PDF_HTML) return false;
        return ConfigManager.getInstance().getConfigApp().screens.reader.features.accessibility.getValue();
    }

    /**
     * Fills the registries and listener sets. Each call appends the URL managers again and
     * registers new listener objects, so it should run once. The URL manager order sets which one
     * claims a URL first.
     */
    public void init(Context context) {
        this.urlManagers.add(new UrlManagerTel());
        this.urlManagers.add(new UrlManagerMailTo());
        this.urlManagers.add(new UrlManagerFile());
        this.urlManagers.add(new UrlManagerDocs());
        this.urlManagers.add(new UrlManagerExternalLink());

        // These keys are the names loadPage selects by book format.
        contentModifiers.put("default", new DefaultContentModifier());
        contentModifiers.put("gt", new GtContentModifier());
        contentModifiers.put("epub_reflow", new EpubReflowContentModifier());
        contentModifiers.put("epub_fixedlayout", new EpubFixedLayoutContentModifier());
        contentModifiers.put("cup", new CupContentModifier());
        contentModifiers.put("pdf_html", new PdfHtmlContentConverter());

        // The user input managers exist only after this init, so it must come before the loop that
        // registers them.
        UserInputsManager.getInstance().init();
        for (UserInputManager userInputManager : UserInputsManager.getInstance().getManagers()) {
            addOnPageFinishedListener(userInputManager, OnPageFinishedPriority.NORMAL);
        }

        NavigationHelpers.getInstance().init(context);
        // Navigation runs at LOW, after the user input managers at NORMAL.
        addOnPageFinishedListener(NavigationHelpers.getInstance(), OnPageFinishedPriority.LOW);

        // These run at HIGH, before the user input and navigation listeners on every page load.
        addOnPageFinishedListener(new ReadOnlyAssignment(), OnPageFinishedPriority.HIGH);
        addOnPageFinishedListener(new SetEvaluationMode(), OnPageFinishedPriority.HIGH);
        addOnPageFinishedListener(new TableTouchInjector(), OnPageFinishedPriority.HIGH);
        addOnPageFinishedListener(new RangyManager(), OnPageFinishedPriority.HIGH);
    }

    public boolean isAccessibilityEnabled() {
        return true;
    }

    /**
     * Enabled only when both the app config and the book config allow it; false while no book
     * config is loaded.
     */
    public boolean isBookmarkEnabled() {
        return ConfigManager.getInstance().getConfigApp().screens.reader.features.bookmark.getValue()
                && configBook != null
                && configBook.functionalities.bookmarks.getValue();
    }

    /**
     * Compares the page part extracted from the URL with the current page id; false when no page
     * is current.
     */
    public boolean isCurrentPage(String fileName) {
        return currentPageId != null && currentPageId.equals(UrlUtils.extractPageFromUrl(fileName));
    }

    public boolean isHighlightEnabled() {
        return ConfigManager.getInstance().getConfigApp().screens.reader.features.highlight.getValue()
                && configBook != null
                && configBook.functionalities.highlight.getValue();
    }

    public boolean isNoteEnabled() {
        return ConfigManager.getInstance().getConfigApp().screens.reader.features.note.getValue()
                && configBook != null
                && configBook.functionalities.notes.getValue();
    }

    public boolean isOverrideUrlLoadingEnabled() {
        return overrideUrlLoadingEnabled;
    }

    public boolean isSearchEnabled() {
        return ConfigManager.getInstance().getConfigApp().screens.reader.features.search.getValue()
                && configBook != null
                && configBook.functionalities.search.getValue();
    }

    /**
     * Resolves the page file and returns remote URLs unchanged. Otherwise it reads the file as
     * UTF-8 into a one-element list, passes that list through every post-loading modifier, then
     * lets the format's content modifier turn it into HTML using the page size and book
     * orientation. Needs an open book, a Content page and a prior init.
     */
    public String loadPage(HasContent pageToLoad) {
        long startTimeLoading = System.currentTimeMillis();

        Content page = (Content) pageToLoad;
        String htmlFile = UrlUtils.extractPageFromUrl(getContentPath(pageToLoad));
        // For remote content the URL itself is returned instead of HTML, and the caller must tell
        // the two apart.
        if (htmlFile.startsWith("http")) return htmlFile;
        Log.d(TAG, "Load page (" + page.mPath + ") : " + htmlFile);
        String newBody = FileUtils.readFile(htmlFile, "UTF-8");
        ArrayList<String> pages = new ArrayList<>();
        pages.add(newBody);

        ContentModifierContext context = new ContentModifierContext();
        context.width = page.getWidth();
        context.height = page.getHeight();
        context.orientation = book.getOrientation();

        // Each modifier receives the previous one's output; their order follows HashMap iteration
        // and is not defined.
        for (IPostLoadingContentModifier postLoadingContentModifier :
                postLoadingContentModifiers.values()) {
            pages = postLoadingContentModifier.modify(pages);
        }

        IContentModifier modifier;

        // EPUB3 is split by rendition; any format without its own case uses the "default"
        // modifier.
        switch (book.getFormat()) {
            case GT:
                modifier = contentModifiers.get("gt");
                break;
            case PDF_HTML:
                modifier = contentModifiers.get("pdf_html");
                break;
            case EPUB3:
                if (book.getRendition() == Book.BookRendition.FIXED_LAYOUT) {
                    modifier = contentModifiers.get("epub_fixedlayout");
                } else {
                    modifier = contentModifiers.get("epub_reflow");
                }
                break;
            default:
                modifier = contentModifiers.get("default");
                break;
        }

        // If init has not registered the modifiers, modifier is null here and this call throws.
        String html = modifier.modify(context, pages);

        long loadingTime = System.currentTimeMillis() - startTimeLoading;
        Log.d(TAG, "Page Loading Time = " + loadingTime);

        return html;
    }

    /**
     * Ignored when no book is open; otherwise listeners run level by level from HIGH to LOW.
     */
    public void onPageFinished(WebView view, String url) {
        if (getBook() == null) {
            return;
        }
        notifyPageFinishedListeners(onPageFinishedListeners.get(OnPageFinishedPriority.HIGH), view, url);
        notifyPageFinishedListeners(onPageFinishedListeners.get(OnPageFinishedPriority.NORMAL), view, url);
        notifyPageFinishedListeners(onPageFinishedListeners.get(OnPageFinishedPriority.LOW), view, url);
    }

    /**
     * Calls the sidebar listeners in registration order with the activity and the view they may
     * fill.
     */
    public void onSidebarInflate(FragmentActivity activity, ViewGroup rightNavView) {
        for (OnSidebarInflateListener listener : sidebarInflateListeners) {
            listener.onInflate(activity, rightNavView);
        }
    }

    /**
     * The assignment is stored before openBook so loadBook2 tags the book with its id and the
     * open-book event carries it. It stays set even when opening fails.
     */
    public boolean openAssignment(String assignmentId, Boolean openFirstPage) {
        assignment = ContentManager.getInstance().getAssignment(assignmentId);
        return openBook(assignment.getModuleId(), openFirstPage);
    }

    /**
     * When openFirstPage is true reading starts at firstPage. Otherwise it uses the library's
     * stored last page, falling back to firstPage. A null openFirstPage throws on unboxing.
     */
    public boolean openBook(String bookFileName, Boolean openFirstPage) {
        if (loadBook2(bookFileName)) {
            if (openFirstPage) {
                lastOpenPage = firstPage;
            } else {
                Book libraryBook = ContentManager.getInstance().getBookInfos(book);
                String lastOpenPageId = "";
                if (libraryBook != null && !StringUtils.isBlank(libraryBook.getLastOpenPage())) {
                    lastOpenPageId = libraryBook.getLastOpenPage();
                }
                // For example, a stored last page "ch2.html" gives PagePosition("ch2.html") with
                // no progression, while a blank one gives firstPage.
                lastOpenPage = !lastOpenPageId.isEmpty() ? new PagePosition(lastOpenPageId) : firstPage;
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the listener from every priority level it may be in.
     */
    public void removeOnPageFinishedListener(OnPageFinishedListener listener) {
        HashSet<OnPageFinishedListener> onPageFinishedListenerHashSet;
        for (OnPageFinishedPriority onPageFinishedPriority : onPageFinishedListeners.keySet()) {
            onPageFinishedListenerHashSet =
                    onPageFinishedListeners.get(onPageFinishedPriority);
            onPageFinishedListenerHashSet.remove(listener);
        }
    }

    public void removeOnSidebarInflateListener(OnSidebarInflateListener listener) {
        sidebarInflateListeners.remove(listener);
    }

    public void removePostLoadingContentModifier(String id) {
        postLoadingContentModifiers.remove(id);
    }

    public boolean openAssignment(String assignmentId, PagePosition lastOpenPage) {
        assignment = ContentManager.getInstance().getAssignment(assignmentId);
        return openBook(assignment.getModuleId(), lastOpenPage);
    }

    /**
     * Keeps the caller's position as lastOpenPage only when loading succeeds.
     */
    public boolean openBook(String bookFileName, PagePosition lastOpenPage) {
        if (loadBook2(bookFileName)) {
            this.lastOpenPage = lastOpenPage;
            return true;
        }
        return false;
    }

    /**
     * Resolves the input's sharing id to a Book or an Assignment and opens it at the input's page,
     * highlight or note. Null input, an unknown id or any other object type gives false.
     */
    public boolean openBook(UserInput userInput) {
        if (userInput == null) {
            return false;
        }

        Object object = ContentManager.getInstance().getObjectForSharingId(userInput.getSharingId());
        if (object == null) {
            return false;
        }

        boolean isBookOpened = false;
        PagePosition lastOpenPage = new PagePosition(userInput);
        if (object instanceof Book) {
            isBookOpened = openBook(((Book) object).getId(), lastOpenPage);
        } else if (object instanceof Assignment) {
            isBookOpened = openAssignment(((Assignment) object).getId(), lastOpenPage);
        }

        return isBookOpened;
    }

    /**
     * Records a page change: posts a close event for the old page when the id changes, stamps the
     * last open date, stores the id and title, persists the last page and posts an open-page
     * event. Requires an open book.
     */
    public void setCurrentPageId(String currentPageId, int numberOfPages,
                                 int indexCurrentPage) {
        Log.d(TAG, "setCurrentPageId " + currentPageId);

        // Read before currentPageId changes, so the close event carries the old page's metadata.
        Content previousPage = getCurrentPage();
        if (this.currentPageId != null && !this.currentPageId.equals(currentPageId)) {
            EventsManager.getEventBus()
                    .post(new AnalyticsEventClosePage(this.currentPageId, previousPage != null ? previousPage.getContentMetaObject() : null));
        }

        book.setLastOpenDate(new Date());
        // With an assignment open, dates are stored under the book id; otherwise under the project
        // id in project mode, else the book id.
        if (assignment != null) {
            ContentManager.getInstance().setLastOpenDate(book.getId(), book.getLastOpenDate().getTime());
        } else {
            ContentManager.getInstance().setLastOpenDate(ContentManager.getInstance().isProjectMode() ? book.getProjectId() : book.getId(), book.getLastOpenDate().getTime());
        }
        this.currentPageId = currentPageId;
        // The title stays empty and nothing is persisted or posted when the id matches no page.
        this.currentPageTitle = "";
        Content currentPage = getCurrentPage();
        if (currentPage != null) {
            this.currentPageTitle = currentPage.getTitle();

            if (assignment != null) {
                ContentManager.getInstance().setLastOpenPage(book.getId(), currentPageId, currentPage.getTitle());
            } else {
                ContentManager.getInstance().setLastOpenPage(ContentManager.getInstance().isProjectMode() ? book.getProjectId() : book.getId(), currentPageId, currentPage.getTitle());
            }

            // Chapter path and title are sent as empty strings when the page has no parent.
            Content chapter = currentPage.getParent();
            EventsManager.getEventBus().post(new AnalyticsEventOpenPage(getBook().getId(),
                    getBook().getTitle(),
                    chapter != null ? chapter.getPath() : "",
                    chapter != null ? chapter.getTitle() : "",
                    currentPage.getPath(),
                    currentPage.getTitle(),
                    currentPage.getContentMetaObject()));
        }
        // Any text-selection action mode is ended on every page change.
        ReaderActionModeManager.getInstance().finishActionMode();
    }

    /**
     * Dropping the cache makes the next getPages call rebuild the list.
     */
    public void setLevel(int level) {
        this.level = level;
        pages = null;
    }

    public void setWebViewSize(int webViewWidth, int webViewHeight) {
        Log.d(TAG, "setWebViewSize " + webViewWidth + "x" + webViewHeight);
        this.webViewWidth = webViewWidth;
        this.webViewHeight = webViewHeight;
    }

    /**
     * Returns true for every URL while overriding is disabled; otherwise returns true when some
     * URL manager handles it. Passed back from a WebViewClient, true keeps the WebView from
     * loading the URL.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url, Activity activity) {
        if (!isOverrideUrlLoadingEnabled()) {
            return true;
        }
        for (UrlManager urlManager : urlManagers) {
            if (urlManager.shouldOverrideUrlLoading(webView, url, activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the book and its settings and reports success. URLs starting with "http" load
     * remotely, other names load locally. Any exception, including one from a missing first page,
     * ends with book null and false.
     */
    private boolean loadBook2(String bookFileName) {
        // Cleared first so getPages never serves the previous book's pages.
        pages = null;

        try {
            if (bookFileName.startsWith("http")) {
                book = ContentManager.getInstance().loadDistantBook(bookFileName);
            } else {
                book = ContentManager.getInstance().loadBook(bookFileName);
            }

            if (book != null) {
                SynchronizationManager.synchronize();

                book.setAssignmentId(assignment != null ? assignment.getId() : "");

                // configBook is replaced only when per-book config is in use or it is still null,
                // in which case the default config is used.
                if (ConfigManager.getInstance().useConfigBook()) {
                    configBook = ContentManager.getInstance().loadConfigBook(bookFileName);
                }
                if (configBook == null) {
                    configBook = ConfigManager.getInstance().getDefaultConfigBook();
                }

                // A book with no contents is reported as not opened.
                if (book.getContents().size() == 0) {
                    return false;
                }

                // Orientation is taken from config4: "landscape", "portrait" and "both" map to the
                // enum, an unknown string leaves it unchanged, and a missing value means ALL.
                if (configBook.config4 != null) {
                    if (configBook.config4.getNavigation().getOrientation() != null) {
                        switch (configBook.config4.getNavigation().getOrientation()) {
                            case "landscape":
                                book.setOrientation(Book.BookOrientation.LANDSCAPE);
                                break;
                            case "portrait":
                                book.setOrientation(Book.BookOrientation.PORTRAIT);
                                break;
                            case "both":
                                book.setOrientation(Book.BookOrientation.ALL);
                                break;
                        }
                    } else {
                        book.setOrientation(Book.BookOrientation.ALL);
                    }
                }

                EventsManager.getEventBus().post(new AnalyticsEventOpenBook(assignment, book));
                Content firstPage = book.getFirstPage();
                // Progression 0 is passed so that opening at the first page starts at its
                // beginning.
                this.firstPage = new PagePosition(firstPage.getPath(), 0);
            }
        } catch (Exception ignored) {
            book = null;
        }

        return book != null;
    }

    /**
     * Checks for a book before each listener, because a listener may close it. Once the book is
     * gone, the rest of this level is skipped, and later levels stop at their first check too.
     */
    private void notifyPageFinishedListeners(HashSet<OnPageFinishedListener> listeners,
                                             WebView view, String url) {
        if (listeners != null) {
            for (OnPageFinishedListener listener : listeners) {
                if (getBook() == null) {
                    return;
                }
                listener.onPageFinished(view, url);
            }
        }
    }

    public void bookUpdated(Context context) {

    }

    /**
     * Content paths starting with "http" are used as they are; others are joined to the book
     * folder, e.g. "/x/books/abc" plus "OEBPS/ch1.html" gives "/x/books/abc/OEBPS/ch1.html".
     */
    private String getContentPath(HasContent page) {
        Content _content = (Content) page;
        return (_content.mLocalPath.startsWith("http") ? _content.mLocalPath : getBookPath() + "/" + _content.mLocalPath);
    }

    /**
     * Empty when no book is open, so a relative content path then becomes "/" plus the path.
     */
    private String getBookPath() {
        return (book != null) ? ContentManager.getInstance().buildBookPath(book.getFullpath()) : "";
    }
}
