/*
 * Loads or builds the tree of pages and anchors for one installed book. loadFromDisk prefers the
 * binary cache, falls back to parsing the JSON, and writes the cache after a good parse. fromEpub
 * instead reads an unpacked EPUB through EpubParser. First collectToc flattens the nav into title
 * and anchor maps keyed by page path. Then it emits one Content per spine item, reading viewport
 * sizes for fixed layouts.
 */
package com.talmelin.core.models.book.v1;

import android.util.Log;

import com.google.gson.Gson;
import com.talmelin.core.epub.EpubParser;
import com.talmelin.core.epub.opf.Manifest;
import com.talmelin.core.epub.opf.Metadata;
import com.talmelin.core.epub.opf.Spine;
import com.talmelin.core.epub.toc.TocItem;
import com.talmelin.core.utils.FileUtils;
import com.talmelin.core.utils.SerializableManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Structure of an installed book, read from structure.json in the book folder (keys are the field
 * names) and cached in structure.bin, or built from an unpacked EPUB.
 */
public class BookStructure implements Serializable {
    private static final String TAG = BookStructure.class.getSimpleName();
    public static final String JSON_FILE = "structure.json";
    public static final String SERIALIZED_FILE = "structure.bin";
    /**
     * Captures the content attribute of a viewport meta tag. It matches only when name appears
     * before content inside the tag.
     */
    private static final Pattern VIEWPORT = Pattern.compile("<meta[^>]*name=\"viewport\"[^>]*content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    public String version;
    public Book book = new Book();

    public static class Book implements Serializable {
        public Meta meta = new Meta();
        public ArrayList<Content> content = new ArrayList<>();
        public ArrayList<BookTocEntry> toc;
        public ArrayList<BookPage> pagesList;
    }

    public static class Meta implements Serializable {
        public String title;
        public String subtitle;
        public String author;
        public String authors;
        public String description;
        public String isbn;
        public String price;
        public String currency;
        public String format;
        public String rendition;
        public String orientation;
        public String cover;
        public String fullpath;
        public String export_date;
    }

    /**
     * Reads structure.bin, or else structure.json (then writes structure.bin). Null when the folder
     * holds neither.
     */
    public static BookStructure loadFromDisk(String bookPath) {
        // The binary cache wins over the JSON. If the cache exists but reads back as null, loading
        // falls through to the JSON, and a good parse rewrites the cache.
        if (new File(bookPath, SERIALIZED_FILE).exists()) {
            BookStructure structure = SerializableManager.readSerializable(bookPath + "/" + SERIALIZED_FILE);
            if (structure != null) return structure;
        }
        // When readFile gives null there is nothing to parse, so the result is null.
        String json = FileUtils.readFile(bookPath + "/" + JSON_FILE, "UTF-8");
        if (json == null) return null;
        BookStructure structure = null;
        // A parse failure is logged and swallowed. The structure stays null, and no cache is
        // written.
        try {
            structure = new Gson().fromJson(json, BookStructure.class);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse " + bookPath + "/" + JSON_FILE + ": " + e.getMessage());
        }
        // Caching only a parsed structure lets the next load skip the JSON. While structure.bin
        // exists, later edits to structure.json are not read.
        if (structure != null) structure.saveSerializedFile(bookPath);
        return structure;
    }

    /**
     * Builds the structure of an unpacked EPUB: one page per spine item, titled from the nav, with
     * the nav's #fragment entries as children. Null when the folder is not a readable EPUB.
     */
    public static BookStructure fromEpub(String bookPath) {
        if (!EpubParser.isEpubBook(bookPath)) return null;
        EpubParser parser = new EpubParser();
        try {
            parser.parse(bookPath);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse epub " + bookPath + ": " + e.getMessage());
            return null;
        }
        // The spine loop below dereferences the package, spine and manifest, so a book lacking any
        // of them yields null.
        if (parser.getPackage() == null || parser.getPackage().getSpine() == null || parser.getPackage().getManifest() == null)
            return null;
        // root is the prefix joined to every manifest href and nav path. This keeps the page keys
        // of the nav maps equal to each page's path.
        String root = parser.getRootContentPath();
        Metadata metadata = parser.getMetadata();

        BookStructure structure = new BookStructure();
        structure.version = "1";
        Meta meta = structure.book.meta;
        ArrayList<String> layouts = metadata != null ? metadata.getOtherProperties().get("rendition:layout") : null;
        // A book is fixed layout only when its rendition:layout values include "pre-paginated";
        // only then are viewport sizes read.
        boolean fixed = layouts != null && layouts.contains("pre-paginated");
        meta.format = fixed ? "epub3-fixed-layout" : "epub3-reflowable";
        meta.rendition = "single";
        meta.price = "0";
        meta.export_date = "";
        // fullpath is the folder name alone; for example, "/data/books/b42" gives "b42".
        meta.fullpath = new File(bookPath).getName();
        meta.cover = parser.getCover();
        if (metadata != null) {
            meta.title = metadata.getTitle();
            meta.subtitle = metadata.getSubTitle();
            meta.authors = String.join(",", metadata.getAuthors());
            meta.description = String.join(" ", metadata.getDescriptions());
        }

        // Titles and anchors of the nav, keyed by the page path relative to the book folder.
        HashMap<String, String> titles = new HashMap<>();
        HashMap<String, ArrayList<TocItem>> anchors = new HashMap<>();
        if (parser.getToc() != null && parser.getToc().getToc() != null)
            collectToc(parser.getToc().getToc(), root, titles, anchors);

        // Spine order sets page order. A spine item whose idref has no manifest entry is skipped.
        for (Spine.SpineItem item : parser.getPackage().getSpine().getSpine()) {
            Manifest.ManifestItem manifestItem = parser.getPackage().getManifest().getItemById(item.idref);
            if (manifestItem == null) continue;
            Content page = new Content();
            page.localPath = page.path = root + manifestItem.href;
            page.isPage = true;
            page.type = "page";
            // A page the nav never names gets an empty title rather than null.
            page.title = titles.containsKey(page.path) ? titles.get(page.path) : "";
            if (fixed) readViewport(bookPath + "/" + page.localPath, page);
            ArrayList<TocItem> pageAnchors = anchors.get(page.path);
            if (pageAnchors != null) {
                for (TocItem tocItem : pageAnchors) {
                    Content anchor = new Content();
                    // The anchor path comes from the same computePath call used in collectToc, so
                    // it holds a '#'. The link keeps the fragment only; for example,
                    // "OEBPS/ch1.xhtml#sec2" gives "#sec2".
                    anchor.localPath = anchor.path = tocItem.computePath(root);
                    anchor.title = tocItem.getTitle();
                    ContentLink link = new ContentLink();
                    link.anchor = anchor.localPath.substring(anchor.localPath.indexOf('#'));
                    page.links.add(link);
                    page.content.add(anchor);
                }
            }
            structure.book.content.add(page);
        }
        return structure;
    }

    /**
     * Walks the nav depth first, handling each entry before its children. As a result, anchors and
     * first-anchor titles follow nav order, nested entries included.
     */
    private static void collectToc(ArrayList<TocItem> items, String root, HashMap<String, String> titles, HashMap<String, ArrayList<TocItem>> anchors) {
        for (TocItem item : items) {
            // Entries without a ref add nothing themselves, but their children are still visited
            // below.
            if (item.getRef() != null && !item.getRef().isEmpty()) {
                String path = item.computePath(root);
                int hash = path.indexOf('#');
                // The page key drops the fragment; for example, "OEBPS/ch1.xhtml#a" gives
                // "OEBPS/ch1.xhtml". Suppose "ch1.xhtml#a" titled "Intro" comes first and
                // "ch1.xhtml" titled "Chapter 1" comes later: the title ends as "Chapter 1".
                String page = hash == -1 ? path : path.substring(0, hash);
                // A nav entry for the whole page names it; else its first anchor entry does.
                if (hash == -1 || !titles.containsKey(page)) titles.put(page, item.getTitle().trim());
                // Only fragment entries become anchors of their page.
                if (hash != -1) {
                    if (!anchors.containsKey(page)) anchors.put(page, new ArrayList<>());
                    anchors.get(page).add(item);
                }
            }
            collectToc(item.getChildren(), root, titles, anchors);
        }
    }

    /**
     * Fills width and height from the page's viewport meta. For example, "width=768,
     * height=1024px" gives "768" and "1024", since only digits and dots are kept. A missing file,
     * tag or key leaves the fields as they were.
     */
    private static void readViewport(String pagePath, Content page) {
        String html = FileUtils.readFile(pagePath, "UTF-8");
        if (html == null) return;
        Matcher matcher = VIEWPORT.matcher(html);
        if (!matcher.find()) return;
        for (String part : matcher.group(1).split(",")) {
            String[] keyValue = part.split("=");
            // Parts that are not exactly one key=value pair, such as a bare flag, are skipped.
            if (keyValue.length != 2) continue;
            String value = keyValue[1].trim().replaceAll("[^0-9.]", "");
            if (keyValue[0].trim().equals("width")) page.width = value;
            else if (keyValue[0].trim().equals("height")) page.height = value;
        }
    }

    /**
     * loadFromDisk reads this file before the JSON, so saving makes this structure win on later
     * loads.
     */
    public void saveSerializedFile(String bookPath) {
        SerializableManager.saveSerializable(this, bookPath + "/" + SERIALIZED_FILE);
    }
}
