/*
 * Holds one book's store listing, price, purchase, download and install state, and its parsed
 * reading structure. A Book is built in one of three ways: from a store record, from a parsed
 * structure plus content metas, or as a single-page book around a URL. setStructure turns the
 * structure into a tree of Content, the format, rendition and orientation, the table of contents,
 * a page list and two page-number lookup maps. getPages flattens that tree into a de-duplicated
 * page list, which mapOriginalAndNewPageIds then reads. Read-progress values come from
 * StatsManager rather than from fields of this class.
 */
package com.talmelin.core.models.book.v2;

import android.text.Spanned;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.StatsManager;
import com.talmelin.core.models.book.v1.BookPage;
import com.talmelin.core.models.book.v1.BookStructure;
import com.talmelin.core.models.book.v1.BookTocEntry;
import com.talmelin.core.models.store.BookStore;
import com.talmelin.core.models.store.ContentStore;
import com.talmelin.core.utils.HtmlUtils;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.UrlUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Book extends HasContent implements Serializable {
    /**
     * The epoch instant (time value 0), kept as a sentinel date.
     */
    public static final Date DATE_NOT_INITIALISED = new Date(0);
    private boolean downloadCanceled, installed;
    private int spineCount;
    private Date lastOpenDate;
    private String lastOpenPage, lastOpenPageTitle;
    private Date installationDate;
    private String updateInfos;
    private String tocVersion;
    private String storeId;
    private String assignmentId;
    /**
     * Another Book describing a newer version of this one; set through setUpdateAvailable.
     */
    Book updateAvailable;
    private BookFormat format;
    private BookOrientation orientation;
    private BookRendition rendition;
    /**
     * 2 when the structure's rendition is "double", otherwise 1; set in setStructure and fromURl.
     */
    private int pageColumns;
    protected Long mCreatedAt;
    /**
     * Flat page list from the structure. Non-null means the book has the newer table of contents
     * (see hasNewToc), and it feeds both the page-number maps and the id mapping.
     */
    public ArrayList<BookPage> mPagesList;
    public ArrayList<BookTocEntry> mTOC;
    protected Long mUpdatedAt;

    public ArrayList<String> getCollections() {
        return collections;
    }

    private boolean hasAbstract, isAbstract, bought, downloaded, favorite;

    private ArrayList<String> collections = new ArrayList<>();
    /**
     * -1 means no download or install is running: isDownloading and isInstalling test against it,
     * and setDownloaded and setInstallation reset it to -1.
     */
    private int downloadProgress = -1, installationProgress = -1;
    private String projectId, contentId, purchaseId, apiId, title, subtitle;
    private ArrayList<String> authors;
    private float price;
    private String currency, localPrice;
    private String cover;
    private String fallbackCover;
    private String description, isbn;
    private Date loadedDate, exportDate;
    private String version = "1", link = "", bookType, type, reserved = "";
    private boolean reservedFlag = false;
    private final HashMap<String, Object> metas = new HashMap<>();
    private final ArrayList<Content> contents = new ArrayList<>();
    private SkuDetails skuDetails;
    private long size;
    /**
     * Metadata per content, passed to every Content built in replaceContents. It must be set
     * before setStructure runs for the new tree to see it.
     */
    private HashMap<String, ContentMetaObject> booksMetas = new HashMap<>();
    private ArrayList<String> contentIds = new ArrayList<>();
    /**
     * Page list built by getPages(true). It is returned unchanged on every later cached call, and
     * nothing in this class resets it.
     */
    private ArrayList<HasContent> pagesCache = null;
    /**
     * Maps a BookPage id (its passthroughV1Id when present, else its pageId) to the path of the
     * matching content page, and only when the two differ.
     */
    private final HashMap<String, String> originalPageIds = new HashMap<>(); // For Passthrough
    /**
     * Both page maps use lower-cased page numbers as keys, and the getters lower-case their
     * argument before the lookup.
     */
    private final HashMap<String, BookPage> physicalPages = new HashMap<>();
    private final HashMap<String, BookPage> digitalPages = new HashMap<>();
    private String id;
    private Long licenseEndDate;

    public Book(String id) {
        super();
        this.id = id;
    }

    /**
     * Splits on every comma and adds each piece as it is, surrounding spaces included. "A, B"
     * gives "A" and " B". Requires this.authors to be initialised first.
     */
    private void addAuthors(String authors){
        if(authors.contains(",")){
            this.authors.addAll(Arrays.asList(authors.split(",")));
        } else {
            this.authors.add(authors);
        }
    }

    /**
     * Matches page-list entries to content pages through the page part of their URLs, using
     * UrlUtils.extractPageFromUrl on both sides. An empty page list returns before the clear, so
     * any earlier mapping is kept.
     */
    private void mapOriginalAndNewPageIds() {
        long at = System.currentTimeMillis();
        if(mPagesList.size() == 0)return;
        originalPageIds.clear();
        HashMap<String, String> tmpOriginalIds = new HashMap<>();
        // The double cast compiles because of generics erasure. The cached page list only ever
        // receives elements cast to Content inside getPages.
        ArrayList<Content> contents = (ArrayList<Content>) (ArrayList<? extends HasContent>) getPages(true);
        for (Content content : contents) {
            // Key is the page part of the local file path and value is the content path. If two
            // contents share a page, the later one wins.
            tmpOriginalIds.put(UrlUtils.extractPageFromUrl(content.getLocalPath()), content.getPath());
        }
        for (BookPage bookPage : mPagesList) {
            final String idOfReadiumPage = tmpOriginalIds.get(UrlUtils.extractPageFromUrl(bookPage.target));
            if (idOfReadiumPage != null) {
                // Passthrough pages are keyed by their v1 id. Other pages are keyed by their own
                // pageId.
                if (bookPage.passthroughV1Id != null) {
                    if (!idOfReadiumPage.equals(bookPage.passthroughV1Id)) {
                        originalPageIds.put(bookPage.passthroughV1Id, idOfReadiumPage);
                    }
                } else {
                    if (!idOfReadiumPage.equals(bookPage.pageId)) {
                        originalPageIds.put(bookPage.pageId, idOfReadiumPage);
                    }
                }
            }
        }
        at = System.currentTimeMillis() - at;
        Log.d("PassthroughV1", String.format("mapOriginalAndNewPageIds (%d pages): %d", getPages(true).size(), at));
    }

    public enum BookRendition {
        NORMAL, FIXED_LAYOUT, REFLOW
    }

    public enum BookFormat {
        UNKNOW, GT, EPUB3, PDF, PDF_HTML
    }

    public enum BookOrientation {
        PORTRAIT, LANDSCAPE, ALL
    }

    /**
     * Builds a one-page GT book whose only content is the given URL as a displayed page.
     * spineCount is taken from that content's spine.
     */
    public static Book fromURl(String url) {
        Book b = new Book("distant");
        b.format = BookFormat.GT;
        b.rendition = BookRendition.NORMAL;
        b.orientation = BookOrientation.ALL;
        b.pageColumns = 1;
        b.title = "Test";
        b.subtitle = "";
        b.fallbackCover = "";
        b.authors = new ArrayList<>();
        b.price = 0f;
        b.currency = "";
        b.localPrice = "";
        b.description = "Distant Book";
        b.isbn = "";
        b.exportDate = new Date();
        b.contents.clear();
        Content c = new Content();
        c.mLocalPath = url;
        c.mPath = "";
        c.mDisplayed = true;
        c.mIsPage = true;
        c.mTitle = "";
        b.contents.add(c);
        b.spineCount = c.getSpine().size();
        return b;
    }

    @Override
    public ArrayList<Content> allContents(boolean recursive) {
        ArrayList<Content> list = new ArrayList<>();
        for (Content c : getContents()) {
            list.add(c);
            if (!c.isPage() && recursive) {
                list.addAll(c.allContents(recursive));
            }
        }
        return list;
    }

    /**
     * Compares versions as floats, so "1.10" parses to 1.1 and ranks below "1.2". Any parse
     * failure, including a null version, is logged and reported as equal (0).
     */
    public int compareVersion(Book book) {
        try {
            return Float.valueOf(Float.parseFloat(getVersion())).compareTo(Float.parseFloat(book.getVersion()));
        } catch (Exception e) {
            Log.e("Book", "compareVersion :\n" + e.toString());
            return 0;
        }
    }

    /**
     * Depth-first walk of the whole tree that appends every content whose local path extends
     * pagePath without equalling it. With pagePath "ch1.html", "ch1.html#s2" is added and
     * "ch1.html" is not. It also descends below matching entries.
     */
    public void getAnchorsFromPage(ArrayList<Content> anchors, ArrayList<Content> contents, String pagePath) {

        for (Content c : contents) {
            if ((c.getLocalPath() != null) && (c.getLocalPath().startsWith(pagePath)) && !(c.getLocalPath().equals(pagePath))) {
                anchors.add(c);
            }
            getAnchorsFromPage(anchors, c.getContents(), pagePath);
        }
    }

    public ArrayList<Content> getAnchorsFromPage(String pagePath) {
        ArrayList<Content> anchors = new ArrayList<>();
        getAnchorsFromPage(anchors, getContents(), pagePath);
        return anchors;
    }

    public Content getContentByPath(String path) {
        return findContentByPath(contents, path);
    }

    /**
     * Depth-first search that returns the first content whose path contains the argument as a
     * substring. With "ch1", a "ch10.html" listed earlier is the one returned. Children are
     * searched before later siblings.
     */
    private Content findContentByPath(ArrayList<Content> list, String path) {
        for (Content c : list) {
            if (c.getPath().contains(path)) {
                return c;
            } else if (c.getContents().size() > 0) {
                Content cc = findContentByPath(c.getContents(), path);
                if (cc != null) {
                    return cc;
                }
            }
        }
        return null;
    }

    public String getApiId() {
        return this.apiId;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    /**
     * Joins the authors with ", ", for example ["A","B"] gives "A, B". An empty list gives "".
     */
    public String getAuthor() {
        String res = "";
        for (String a : authors) {
            if (!res.isEmpty()) {
                res += ", ";
            }
            res += a;
        }
        return res;
    }

    public ArrayList<String> getAuthors() {
        return authors;
    }

    public String getBookType() {
        return bookType;
    }

    public HashMap<String, ContentMetaObject> getBooksMetas() {
        return booksMetas;
    }

    public String getContentId() {
        return contentId;
    }

    public ArrayList<String> getContentIds() {
        // Logs the count and title on every call.
        Log.d("BOOK", "getContentIds " + contentIds.size() + " : " + title);
        return contentIds;
    }

    @Override
    public ArrayList<Content> getContents() {
        return contents;
    }

    public String getCover() {
        // Prefers the store cover, then the structure's cover, then "".
        return (cover != null ? cover : (fallbackCover != null ? fallbackCover : ""));
    }

    public Long getCreatedAt() {
        return mCreatedAt;
    }

    public String getCurrency() {
        return currency != null ? currency : "";
    }

    public String getDescription() {
        return description;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public Date getExportDate() {
        return exportDate;
    }

    public BookFormat getFormat() {
        return format;
    }

    public String getFormatTranslationKey() {
        return getFormatTranslationKey(type);
    }

    /**
     * Maps a store format string to a translation key. Several formats share keys: "gt" and
     * "html5" both map to responsive, and "pdf-html5" maps to the fixed EPUB key. Unknown strings
     * fall back to responsive. A null argument throws, because switch on a String dereferences it.
     */
    public static String getFormatTranslationKey(String format_response) {
        switch (format_response) {
            case "gt":
                return "GT_CONTENT_FORMAT_RESPONSIVE";
            case "epub-reflow":
                return "GT_CONTENT_FORMAT_EPUB_REFLOW";
            case "epub-fixed":
                return "GT_CONTENT_FORMAT_EPUB_FIXED";
            case "epub-vs-fixed":
                return "GT_CONTENT_FORMAT_VS_FIXED";
            case "epub-ngl":
                return "GT_CONTENT_FORMAT_NGL_FIXED";
            case "html5":
                return "GT_CONTENT_FORMAT_RESPONSIVE";
            case "pdf-html5":
                return "GT_CONTENT_FORMAT_EPUB_FIXED";
        }
        return "GT_CONTENT_FORMAT_RESPONSIVE";
    }

    public String getFullpath() {
        // Same result as getStoreId: the store id once setStoreId has run, else the book id.
        return storeId != null ? storeId : id;
    }


    public Spanned getHtmlSubtitle() {
        return HtmlUtils.fromHtml(subtitle);
    }

    public Spanned getHtmlTitle() {
        return HtmlUtils.fromHtml(title);
    }


    public String getISBN() {
        return isbn;
    }

    public String getId() {
        return id;
    }

    public Date getInstallationDate() {
        return installationDate;
    }

    public int getInstallationProgress() {
        return installationProgress;
    }

    public Date getLastOpenDate() {
        return lastOpenDate;
    }

    public String getLastOpenPage() {
        return lastOpenPage;
    }

    public String getLastOpenPageTitle() {
        return lastOpenPageTitle;
    }

    public Long getLicenseEndDate() {
        // A missing license end date is reported as 0.
        return licenseEndDate != null ? licenseEndDate : 0;
    }

    public String getLink() {
        return link;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public HashMap<String, Object> getMetas() {
        return metas;
    }

    public BookOrientation getOrientation() {
        return orientation;
    }

    /**
     * Returns the id stored for this key by mapOriginalAndNewPageIds, or null when the ids matched
     * or no match was found.
     */
    public String getOriginalPageIdIfNeeded(String newId) {
        return originalPageIds.get(newId);
    }

    public BookPage getPageByDigitalPageNumber(String digitalPageNumber) {
        return digitalPages.get(digitalPageNumber.toLowerCase());
    }

    public BookPage getPageByPhysicalPageNumber(String physicalPageNumber) {
        return physicalPages.get(physicalPageNumber.toLowerCase());
    }

    /**
     * Total pages come from the shared statistics for this project. It is 0 when no statistics are
     * loaded.
     */
    public int getPageCount() {
        APIStatisticsResponse.ContentStat stats = StatsManager.getInstance().getBookStats(getProjectId());
        if (stats != null && stats.statistics != null) {
            return stats.statistics.getPagesTotal();
        }
        return 0;
    }

    private int getReadPageCount() {
        APIStatisticsResponse.ContentStat stats = StatsManager.getInstance().getBookStats(getProjectId());
        if (stats != null && stats.statistics != null) {
            return stats.statistics.getReadPages();
        }
        return 0;
    }

    /**
     * Reading state is 0 for unread, 2 for finished and 1 for in progress. Reading 3 of 10 pages
     * gives 1, and 10 of 10 gives 2. Without statistics both counts are 0, so the first test
     * returns 0.
     */
    public int getReadingstatevalue() {
        if (getReadPageCount() == 0)
            return 0;
        else if (getReadPageCount() == getPageCount())
            return 2;
        else
            return 1;
    }

    public BookRendition getRendition() {
        return rendition;
    }

    /**
     * Scans the cached page list for the first page whose path has the same extracted page part as
     * id, and returns null if none matches.
     */
    public Content getPageWithId(String id) {
        Content pageToOpen = null;
        for (HasContent c : getPages(true)) {
            Content page = (Content) c;
            if (UrlUtils.extractPageFromUrl(page.getPath()).equals(UrlUtils.extractPageFromUrl(id))) {
                pageToOpen = page;
                break;
            }
        }
        return pageToOpen;
    }

    /**
     * Collects top-level pages plus the pages of any content that has children. With cached true,
     * entries whose ids give the same extractPageFromUrl result are reduced to the first, the
     * result is stored, and it is returned on later cached calls. Uncached calls return the raw
     * list, duplicates included.
     */
    public ArrayList<HasContent> getPages(boolean cached) {
        if (cached && pagesCache != null) {
            return pagesCache;
        }
        ArrayList<HasContent> pages = new ArrayList<>();
        for (Content c : getContents()) {
            if (c.isPage()) {
                pages.add(c);
            }
            if (c.getContents().size() > 0) {
                pages.addAll(c.getPages());
            }
        }
        if (cached) {
            HashSet<String> pageIds = new HashSet<>();
            pagesCache = new ArrayList<>();
            for (HasContent p : pages) {
                Content page = (Content) p;
                String pageId = UrlUtils.extractPageFromUrl(page.getId());
                if (!pageIds.contains(pageId)) {
                    pagesCache.add(page);
                    pageIds.add(pageId);
                }
            }
            return pagesCache;
        }
        return pages;
    }

    public Float getPrice() {
        return price;
    }

    public String getProjectId() {
        // Falls back from the project id to the API id, then to the book id. The result is null
        // only if all three are null.
        return (projectId != null ? projectId : (apiId != null ? apiId : (id != null ? id : null)));
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public ArrayList<Content> getSidebarContents(HasContent hasContent) {
        // Shallow copy of the direct children, so callers can reorder or trim the list without
        // touching the tree.
        ArrayList<Content> sidebarContents = new ArrayList<>(hasContent.getContents());
        return sidebarContents;
    }

    public long getSize() {
        return size;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getStoreId() {
        return storeId != null ? storeId : id;
    }

    /**
     * Inverse of setStringFormat. A null format gives "".
     */
    public String getStringFormat() {
        if (getFormat() == null) {
            return "";
        }

        switch (getFormat()) {
            case UNKNOW:
                return "unknow";
            case GT:
                return "gt";
            case EPUB3:
                return "epub3";
            case PDF:
                return "pdf";
            case PDF_HTML:
                return "pdf_html";
        }

        return "";
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<BookTocEntry> getTOC() {
        return mTOC;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An explicit version string wins: "1" gives 1, "passthrough.v1" gives 2 and "3" gives 3. Any
     * other string is decided from the TOC. No TOC gives 1, a first entry with a passthrough v1 id
     * gives 3, and anything else gives 2. tocVersion must be non-null, so setStructure has to run
     * first.
     */
    public int getTocVersion() {
        if (tocVersion.equals("1")) {
            return 1;
        } else if (tocVersion.equals("passthrough.v1")) {
            return 2;
        } else if (tocVersion.equals("3")) {
            return 3;
        }
        if (mTOC == null) {
            return 1; // fallback
        }
        return mTOC.size() > 0 && mTOC.get(0).passthroughV1Id != null ? 3 : 2;
    }

    public String getType() {
        return type;
    }

    public Book getUpdateAvailable() {
        return updateAvailable;
    }

    public String getUpdateInfos() {
        return updateInfos;
    }

    public Long getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getVersion() {
        return version;
    }

    public boolean hasAbstract() {
        return hasAbstract;
    }

    public boolean hasNewToc() {
        return mPagesList != null;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isBuyed() {
        return bought;
    }

    public boolean isDownloadCanceled() {
        return downloadCanceled;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isDownloading() {
        // Downloading means a progress value has been set and the book is not yet marked
        // downloaded. Installing, below, follows the same rule.
        return !downloaded && downloadProgress != -1;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isInstalling() {
        return !installed && installationProgress != -1;
    }

    public boolean isOpened() {
        // Asks ContentManager for its stored copy of this book instead of reading this instance's
        // lastOpenPage. Opened means that copy has a non-blank last page.
        Book b = ContentManager.getInstance().getBookInfos(this);
        return b != null && !StringUtils.isBlank(b.getLastOpenPage());
    }

    public void setAssignmentId(String value) {
        assignmentId = value;
    }

    public void setAuthors(ArrayList<String> authors) {
        this.authors = authors;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    /**
     * Returns false and keeps the current metas when given null. Otherwise it adopts the given map
     * itself, not a copy.
     */
    public boolean setContentMetas(BookContentMeta content_metas) {
        if (content_metas == null) {
            return false;
        }
        this.booksMetas = content_metas.mBooksMetas;
        return true;
    }

    public void setCover(String c) {
        this.cover = c;
    }

    public void setCreatedAt(Long createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadCanceled(boolean b) {
        downloadCanceled = b;
    }

    public void setDownloadProgress(int progress) {
        this.downloadProgress = progress;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
        // Marking the download state also ends any progress display by resetting progress to -1.
        this.downloadProgress = -1;
    }

    public void setExportDate(Date date) {
        this.exportDate = date;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setISBN(String i) {
        isbn = i;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstallation(boolean installed) {
        this.installed = installed;
        this.installationProgress = -1;
    }

    public void setInstallationDate(Date date) {
        installationDate = date;
    }

    public void setInstallationProgress(int progress) {
        this.installationProgress = progress;
    }

    public void setLastOpenDate(Date lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public void setLastOpenPage(String lastOpenPage) {
        this.lastOpenPage = lastOpenPage;
    }

    public void setLastOpenPageTitle(String lastOpenPageTitle) {
        this.lastOpenPageTitle = lastOpenPageTitle;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public void setMetas(HashMap<String, Object> metas) {
        // Copies entries into the existing final map, so later changes to the caller's map do not
        // reach this book.
        this.metas.clear();
        this.metas.putAll(metas);
    }


    public void setOrientation(BookOrientation o) {
        orientation = o;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setStoreId(String storeId) {
        // Also replaces the book id, so getId, getStoreId and getFullpath all return the store id
        // afterwards.
        this.id = storeId;
        this.storeId = storeId;
    }

    public void setStringFormat(String s) {
        // Strings outside the five known names leave the current format unchanged.
        switch (s) {
            case "unknow":
                format = BookFormat.UNKNOW;
                break;
            case "gt":
                format = BookFormat.GT;
                break;
            case "epub3":
                format = BookFormat.EPUB3;
                break;
            case "pdf":
                format = BookFormat.PDF;
                break;
            case "pdf_html":
                format = BookFormat.PDF_HTML;
                break;
        }
    }

    /**
     * Returns false for a null structure and changes nothing. Otherwise the structure's meta
     * format and rendition must be non-null, because both are switched on directly.
     */
    public boolean setStructure(BookStructure struct) {
        if (struct == null) {
            return false;
        }

        // Rendition defaults to NORMAL and only the EPUB3 formats override it. Unknown formats,
        // like "html5" and "gt", are treated as GT.
        tocVersion = struct.version;
        rendition = BookRendition.NORMAL;
        switch (struct.book.meta.format) {
            case "epub3-reflowable":
                format = BookFormat.EPUB3;
                rendition = BookRendition.REFLOW;
                break;
            case "epub3-fixed-layout":
                format = BookFormat.EPUB3;
                rendition = BookRendition.FIXED_LAYOUT;
                break;
            case "pdf":
                format = BookFormat.PDF;
                break;
            case "pdf-html5":
                format = BookFormat.PDF_HTML;
                break;
            case "html5":
            case "gt":
            default:
                format = BookFormat.GT;
                break;
        }
        if (struct.book.meta.orientation == null) {
            orientation = BookOrientation.ALL;
        } else {
            switch (struct.book.meta.orientation) {
                case "portrait":
                    orientation = BookOrientation.PORTRAIT;
                    break;
                case "landscape":
                    orientation = BookOrientation.LANDSCAPE;
                    break;
                default:
                    orientation = BookOrientation.ALL;
            }
        }

        switch (struct.book.meta.rendition) {
            case "double":
                pageColumns = 2;
                break;
            default:
                pageColumns = 1;
        }

        fallbackCover = struct.book.meta.cover;

        // Rebuilds the content tree with the current booksMetas before the page list is mapped,
        // because mapOriginalAndNewPageIds reads pages from that tree.
        replaceContents(struct.book.content);
        if (struct.book.toc != null) {
            mTOC = new ArrayList<>(struct.book.toc);
        }
        if (struct.book.pagesList != null) {
            mPagesList = new ArrayList<>(struct.book.pagesList);
            mapOriginalAndNewPageIds();
        }

        // Both lookup maps are rebuilt on every call. They stay empty when the structure has no
        // page list.
        physicalPages.clear();
        digitalPages.clear();
        if (hasNewToc()) {
            for (BookPage p : mPagesList) {
                switch (p.contentType) {
                    case "page":
                        // For a repeated digital page number the last entry wins. For physical
                        // page breaks, below, the first one is kept.
                        digitalPages.put(p.num.toLowerCase(), p);
                        break;
                    case "pagebreak":
                        if (physicalPages.get(p.num.toLowerCase()) == null)
                            physicalPages.put(p.num.toLowerCase(), p);
                        break;
                }
            }
        }
        return true;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateAvailable(Book b) {
        updateAvailable = b;
    }

    public void setUpdateInfos(String updateInfos) {
        this.updateInfos = updateInfos;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each structure content becomes a v2 Content with no parent and the shared booksMetas.
     * Earlier contents are discarded first.
     */
    private void replaceContents(ArrayList<com.talmelin.core.models.book.v1.Content> contents) {
        this.contents.clear();
        for (com.talmelin.core.models.book.v1.Content c : contents) {
            this.contents.add(new Content(c, null, booksMetas));
        }
    }

    /**
     * Builds a listing entry from a store record. Price, local price and currency come from the
     * billing SKU when one is attached, otherwise from the record. The version defaults to "1",
     * the export date to now and the size to 0.
     */
    public Book(ArrayList<String> collectionIds, BookStore bookStore) {
        super();
        this.setCreatedAt(bookStore.$created_at);
        this.setUpdatedAt(bookStore.$updated_at);
        this.id = bookStore.id;
        this.projectId = bookStore.project_id;
        this.contentId = bookStore.book_content_id;
        this.purchaseId = bookStore.getInAppPurchaseId();
        this.apiId = bookStore.getApiID();
        this.title = bookStore.title;
        this.subtitle = bookStore.subtitle;
        this.description = bookStore.description;
        this.loadedDate = new Date();
        this.collections = new ArrayList<>(collectionIds);
        if (bookStore.skuDetails != null) {
            // Billing amounts are in micros, so 4990000 becomes 4.99.
            this.price = bookStore.skuDetails.getOriginalPriceAmountMicros() / 1000000.0f;
            this.localPrice = bookStore.skuDetails.getPrice();
            this.currency = bookStore.skuDetails.getPriceCurrencyCode();
        } else {
            this.price = bookStore.price;
            this.currency = bookStore.currency;
            this.localPrice = "";
        }
        this.cover = bookStore.cover;
        this.type = bookStore.format;
        this.bookType = bookStore.book_type;
        this.metas.clear();
        this.version = bookStore.version != null ? bookStore.version : "1";
        this.exportDate = bookStore.export_date != null ? new Date(bookStore.export_date) : new Date();
        if (bookStore.link instanceof String) {
            this.link = (String) bookStore.link;
        } else {
            this.link = "";
        }
        if (bookStore.metas != null)
            for (Map.Entry<String, Object> meta : bookStore.metas.value.entrySet()) {
                metas.put(meta.getKey(), meta.getValue());
            }
        // Project metas are copied after book metas, so a key present in both takes the project
        // value.
        if (bookStore.project_metas != null)
            for (Map.Entry<String, Object> meta : bookStore.project_metas.value.entrySet()) {
                metas.put(meta.getKey(), meta.getValue());
            }
        // Author source order: the record's author field, then its authors field, then the
        // "Author(s)" meta, which may be a comma-separated String or a list.
        authors = new ArrayList<>();
        if (!StringUtils.isBlank(bookStore.author)) {
            addAuthors(bookStore.author);
        } else if (!StringUtils.isBlank(bookStore.authors)) {
            addAuthors(bookStore.authors);
        } else {
            final Object mAuthor = metas.get("Author(s)");
            if (mAuthor != null) {
                if (mAuthor instanceof String) {
                    if (!((String) mAuthor).isEmpty()) {
                        addAuthors((String) mAuthor);
                    }
                } else if (mAuthor instanceof ArrayList) {
                    if (((ArrayList) mAuthor).size() > 0) {
                        authors.addAll((Collection<? extends String>) mAuthor);
                    }
                }
            }
        }
        for (ContentStore contentStore : bookStore.contents) {
            contentIds.add(contentStore.id);
        }
        this.isbn = bookStore.isbn;
        this.skuDetails = bookStore.skuDetails;
        this.size = bookStore.unzipped_size != null ? bookStore.unzipped_size : 0;
        this.licenseEndDate = bookStore.licenseEndDate;
        Log.d("BOOK", "Book (" + contentIds.size() + ") : " + this.id + " " + this.title);
    }

    /**
     * Builds a book from a parsed structure. Content metas are applied before setStructure so the
     * new content tree receives them, and the id is set to the structure's full path.
     */
    public Book(BookStructure structure, BookContentMeta contentMeta) {
        super();
        setContentMetas(contentMeta);
        setStructure(structure);
        setProjectId(structure.book.meta.fullpath);
        this.id = projectId;
        this.title = structure.book.meta.title;
        this.subtitle = structure.book.meta.subtitle;
        authors = new ArrayList<>();
        if (structure.book.meta.authors != null) {
            // Splits on commas without trimming, unlike the single-author branch, which adds the
            // value whole.
            this.authors.addAll(Arrays.asList(structure.book.meta.authors.split(",")));
        } else if (structure.book.meta.author != null) {
            this.authors.add(structure.book.meta.author);
        }

        // A price that does not parse as a float becomes 0.
        try {
            this.price = Float.parseFloat(structure.book.meta.price);
        } catch (NumberFormatException e) {
            this.price = 0f;
        }
        this.currency = structure.book.meta.currency;
        this.localPrice = "";
        this.description = structure.book.meta.description;
        this.isbn = structure.book.meta.isbn;
        // Tries the "MM/dd/yyyy - HH:mm" pattern first, then epoch milliseconds. If both fail,
        // exportDate keeps its default of null. An empty string sets null explicitly.
        if (structure.book.meta.export_date.isEmpty()) {
            this.exportDate = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy - HH:mm");
            try {
                this.exportDate = sdf.parse(structure.book.meta.export_date);
            } catch (ParseException pe) {
                try {
                    this.exportDate = new Date(Long.parseLong(structure.book.meta.export_date));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
    }
}
