/*
 * Represents one node of a book's content tree. It is built either from a v1 content tree or as a
 * root wrapping a given list of nodes. The v1 constructor copies the fields and recurses into the
 * children, handing each child this node as parent and the same metadata map, in which it finds
 * its own entry by path. Traversal methods walk the children depth-first, pages being the nodes
 * flagged isPage. The path doubles as identifier through getId and equals. unitTitle climbs the
 * parent links to the top-level node and caches that node's title.
 */
package com.talmelin.core.models.book.v2;

import android.text.Spanned;

import com.talmelin.core.models.book.v1.ContentLink;
import com.talmelin.core.models.book.v1.ContentResource;
import com.talmelin.core.utils.HtmlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Content extends HasContent implements Serializable {
    public final static String TYPE_PAGE = "page";
    public final static String TYPE_HTML5 = "html5";
    public final static String TYPE_EXERCISE = "exercise";
    public final static String TYPE_EXTERNAL = "external";
    public final static String TYPE_DELIGHT = "delight";
    
    public String mIdentifier;
    public String mPath;
    public String mLocalPath;
    public boolean mDisplayed;
    public boolean mIsPage;
    public String mTitle;
    public String mType;
    public int mWidth;
    public int mHeight;

    private String variantName;
    private String variantLabel;
    private String variantLabelNum;
    private String variantId;

    private String modelName;
    private String modelLabel;
    private String num;
    private final ArrayList<ContentResource> resources = new ArrayList<>();
    private final ArrayList<ContentLink> links = new ArrayList<>();
    /**
     * Children in order; getContents returns this list itself, so callers that change it change
     * the tree.
     */
    private final ArrayList<Content> contents = new ArrayList<>();
    /**
     * Null for top-level nodes; the list constructor does not change the parent of the nodes it
     * adopts.
     */
    private Content parent;
    private String thumbnail;
    private ContentMetaObject metaObject;
    /**
     * Filled on the first unitTitle call and never reset, so later title or parent changes are not
     * reflected.
     */
    private String unitTitleCache;

    public Content() {

    }
    
    public Content(com.talmelin.core.models.book.v1.Content contentV1, Content parentV2, HashMap<String, ContentMetaObject> metaObjects) {
        // Sizes arrive as decimal strings and are rounded to the nearest int, e.g. "767.5" becomes
        // 768; null or empty gives 0, and a non-numeric string throws NumberFormatException.
        this.mWidth = (contentV1.width == null || contentV1.width.isEmpty()) ? 0 : (int)Math.round(Double.parseDouble(contentV1.width));
        this.mHeight = (contentV1.height == null || contentV1.height.isEmpty()) ? 0 : (int)Math.round(Double.parseDouble(contentV1.height));
        this.mDisplayed = contentV1.display;
        this.mIsPage = contentV1.isPage;
        this.mTitle = contentV1.title;
        this.mLocalPath = contentV1.localPath;
        this.mPath = contentV1.path;
        this.mIdentifier = contentV1.identifier;
        this.variantName = contentV1.variantName;
        this.variantLabel = contentV1.variantLabel;
        this.variantLabelNum = contentV1.variantLabelNum;
        this.variantId = contentV1.variantId;
        this.modelName = contentV1.modelName;
        this.modelLabel = contentV1.modelLabel;
        this.num = contentV1.num;
        this.resources.addAll(contentV1.resources);
        this.links.addAll(contentV1.links);
        this.parent = parentV2;
        this.thumbnail = contentV1.thumbnail;
        // Null when the map has no entry for this path; metaObjects itself must not be null.
        this.metaObject = metaObjects.get(this.mPath);

        this.mType = contentV1.type;

        // Recursion builds the whole subtree, so contentV1.content must be non-null at every
        // level.
        for (com.talmelin.core.models.book.v1.Content childV1: contentV1.content) {
            this.contents.add(new Content(childV1, this, metaObjects));
        }
    }

    /**
     * Every element must be a Content or the cast throws ClassCastException; this node's own
     * fields keep their defaults, so its path and title are null.
     */
    public Content(ArrayList<HasContent> contents) {
        super();
        this.contents.clear();
        for (HasContent c : contents) {
            this.contents.add((Content)c);
        }
    }

    public String getPath() {
        return mPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public ArrayList<Content> getContents() {
        return contents;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Content getParent() {
        return parent;
    }

    @Override
    public ArrayList<Content> allContents(boolean recursive) {
        ArrayList<Content> all = new ArrayList<>();

        for (Content c : getContents()) {
            all.add(c);
            if (!c.isPage() && recursive) {
                all.addAll(c.allContents(recursive));
            }
        }
        return all;
    }

    /**
     * Unlike allContents, this descends into every node that has children, pages included, and
     * collects only pages, each parent before its descendants.
     */
    public ArrayList<Content> getPages() {
        ArrayList<Content> pages = new ArrayList<>();

        for (Content c : getContents()) {
            if (c.isPage()) {
                pages.add(c);
            }
            if (c.getContents().size() > 0) {
                pages.addAll(c.getPages());
            }
        }
        return pages;
    }
    
    /**
     * HasContent.getSpine uses this id to drop repeated nodes.
     */
    public String getId() {
        return this.getPath();
    }

    public Spanned getHtmlTitle() {
        return HtmlUtils.fromHtml(this.getTitle());
    }

    public String getVariantLabel() {
        return variantLabel;
    }

    public String getVariantLabelNum() {
        return variantLabelNum;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }

    /**
     * Being an overload rather than an override of equals(Object), it is chosen only for a static
     * Content argument; collection methods such as ArrayList.contains still compare identity.
     */
    public boolean equals(Content content) {
        return this.getPath().equals(content.getPath());
    }

    public boolean isDisplayed() {
        return mDisplayed;
    }

    public boolean isPage() {
		return mIsPage;
	}

    public ArrayList<ContentLink> getLinks() {
        return this.links;
    }

    public void addContent(Content content) {
        this.contents.add(content);
    }
    public void addContents(ArrayList<Content> contents) {
        this.contents.addAll(contents);
    }

    public void deleteContents() { this.contents.clear(); }

    public Content getFirstChildPage() {
        return getFirstChildPage(this.getContents());
    }

    /**
     * Searches a non-page node's children before its later siblings and returns the first page
     * met, or null; a page's own children are never searched.
     */
    public Content getFirstChildPage(ArrayList<Content> contents) {
        for (Content c : contents) {
            if (c.isPage()) {
                return c;
            }
            else if (c.getContents().size() > 0) {
                Content child = getFirstChildPage(c.getContents());

                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Example: for unit U > chapter C > page P, P.unitTitle() climbs from C to U, whose parent is
     * null, and returns U's title; a root returns its own title.
     */
    public String unitTitle() {
        if (this.unitTitleCache != null) {
            return this.unitTitleCache;
        }
        if (this.parent == null) {
            this.unitTitleCache = this.mTitle;
            return this.unitTitleCache;
        }

        // Title of the top-level ancestor
        Content parent = this.parent;
        while (parent != null && parent.getParent() != null) {
            parent = parent.getParent();
        }

        this.unitTitleCache = parent.getTitle();
        return this.unitTitleCache;
    }

    public ContentMetaObject getContentMetaObject() {
        return this.metaObject;
    }
}
