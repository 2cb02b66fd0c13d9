/*
 * Reads the OPF <metadata> element from a pull parser into three tables: Dublin Core elements
 * grouped by their prefixed name, EPUB 2 <meta name content> pairs, and EPUB 3 <meta property>
 * text. A <meta refines> creates no entry of its own; it attaches a key/value to the DC item whose
 * id it names, and the title getters later find items by those refinements. Refinements are
 * matched while parsing, so one that appears before its DC item is dropped. Single-value getters
 * return "" when nothing is found, and list getters return a new, possibly empty list.
 */
package com.talmelin.core.epub.opf;

import com.talmelin.core.epub.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Metadata {

    public class DCItem {
        public String mName ;
        public String mValue ;

        public DCItem(String name, String value) {
            mName = name ;
            mValue = value ;
        }
        public HashMap<String, String> mProperties = new HashMap<>() ;
    }

    private String namespace ;
    // Dublin Core Items (dc prefix). They can be refined, so store those which have 'id'
    // in dcItemsById, in order to refine them on the fly when a 'dc:xxx' is found
    private HashMap<String, DCItem> dcItemsById = new HashMap<>() ;

    /**
     * Keyed by the element name as written, such as "dc:title", with each list in document order.
     */
    public HashMap<String, ArrayList<DCItem>> dcItems = new HashMap<>() ;
    // <meta/>, <meta></meta>
    public HashMap<String, ArrayList<String>> mMetas = new HashMap<>() ;
    // <meta property='mProperty.key'>mProperty.value</meta>
    public HashMap<String, ArrayList<String>> mOtherProperties = new HashMap<>();

    public Metadata(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        this.namespace = namespace ;
        parseMetadata(parser) ;
    }

    /**
     * Scans the refinements of every DC item; the key must match exactly and the value may differ
     * in case. Map order is unspecified, so when several items match, which one is returned is not
     * defined.
     */
    private DCItem findDcItem(String key, String value) {
        for (ArrayList<DCItem> dcItemArrayList : dcItems.values()) {
            for (DCItem item : dcItemArrayList) {
                for (HashMap.Entry<String, String> entry: item.mProperties.entrySet())
                    if (key.equals(entry.getKey()) && entry.getValue().equalsIgnoreCase(value))
                        return item;
            }
        }
        return null ;
    }

    private String getDcValue(String key) {
        ArrayList<DCItem> dcItems = this.dcItems.get(key) ;
        return dcItems != null && dcItems.size() > 0 ? dcItems.get(0).mValue : "" ;
    }

    private void parseMetadata(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "metadata");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            // Package turns namespace processing off, so getName returns the qualified name and
            // the dc: prefix can be tested as plain text.
            if (name.startsWith("dc:"))
                parseDcItem(parser) ;
            else if (name.equals("meta"))
                parseMeta(parser) ;
            else
                XmlUtils.skip(parser);
        }
    }

    public ArrayList<String> getAuthors() {
        return getDcValues("dc:creator") ;
    }

    public String getCollectionTitle() {
        DCItem item = findDcItem("title-type", "collection") ;
        return item != null ? item.mValue : "" ;
    }

    public ArrayList<String> getContributors() {
        return getDcValues("dc:contributor") ;
    }

    public String getCopyrightOwner() {
        return getDcValue("dc:rights") ;
    }

    public ArrayList<String> getDates() {
        return getDcValues("dc:date") ;
    }

    public ArrayList<String> getDescriptions() {
        return getDcValues("dc:description") ;
    }

    public String getEditionTitle() {
        DCItem item = findDcItem("title-type", "edition") ;
        return item != null ? item.mValue : "" ;
    }

    public String getExpandedTitle() {
        DCItem item = findDcItem("title-type", "expanded") ;
        return item != null ? item.mValue : "" ;
    }

    /**
     * Falls back to dc:title only when there is exactly one; with two or more untyped titles the
     * result is "".
     */
    public String getFullTitle() {
        String title = getExpandedTitle() ;
        if (!title.isEmpty())
            return title ;

        ArrayList<String> dcTitles = getDcValues("dc:title") ;
        return dcTitles.size() == 1 ? dcTitles.get(0) : "" ;
    }

    public ArrayList<String> getIdentifiers() {
        return getDcValues("dc:identifier") ;
    }

    public String getLanguage() {
        return getDcValue("dc:language") ;
    }

    /**
     * Returns the stored list itself, or null when the name never appeared, unlike the other
     * getters.
     */
    public ArrayList<String> getMeta(String key) {
        return mMetas.get(key) ;
    }

    public String getModificationDate() {
        ArrayList<String> values = mOtherProperties.get("dcterms:modified") ;
        return values != null && values.size() > 0 ? values.get(0) : "" ;
    }

    public HashMap<String, ArrayList<String>> getOtherProperties() {
        return mOtherProperties ;
    }

    public ArrayList<String> getPublishers() {
        return getDcValues("dc:publisher") ;
    }

    public String getShortTitle() {
        DCItem item = findDcItem("title-type", "short") ;
        return item != null ? item.mValue : "" ;
    }

    public String getSource() {
        return getDcValue("dc:source") ;
    }

    public String getSubTitle() {
        DCItem item = findDcItem("title-type", "subtitle") ;
        return item != null ? item.mValue : "" ;
    }

    public ArrayList<String> getSubjects() {
        return getDcValues("dc:subject") ;
    }

    /**
     * A title refined with title-type main wins; otherwise the first dc:title in document order is
     * returned, or "" when there is none.
     */
    public String getTitle() {
        DCItem item = findDcItem("title-type", "main") ;
        if (item != null)
            return item.mValue ;
        // We must find only one title, although there may be multiple values, so return what you get
        ArrayList<String> dcTitles = getDcValues("dc:title") ;
        return dcTitles.size() > 0 ? dcTitles.get(0) : "" ;
    }

    private void parseMeta(XmlPullParser parser) throws IOException, XmlPullParserException {
        String id = parser.getAttributeValue(null, "refines") ;
        String property = parser.getAttributeValue(null, "property") ;
        String name = parser.getAttributeValue(null, "name");
        String content = parser.getAttributeValue(null, "content");
        // readText consumes the element, so the attributes must be read before it.
        String textValue = XmlUtils.readText(parser) ;
        // Example: <meta refines="#t1" property="title-type">main</meta> takes the refine branch,
        // <meta property="dcterms:modified">x</meta> adds "x" to mOtherProperties, and <meta
        // name="cover" content="img"/> adds "img" under "cover".
        if (id == null) { // This is a real <meta />
            if (property != null) { // EPUB 3.0
                ArrayList<String> values = mOtherProperties.get(property) ;
                if (values == null) 
                    values = new ArrayList<>() ;
                values.add(textValue) ;
                mOtherProperties.put(property, values) ;
            } else { // EPUB 2.0
                ArrayList<String> values = mMetas.get(name);
                if (values == null) values = new ArrayList<>();

                // EPUB 2 values come from the content attribute, while EPUB 3 values come from the
                // element text.
                values.add(content);
                mMetas.put(name, values);
            }
        } else { // One of the Dublin Core items is refined with this {key, value}
            // substring(1) drops the first character of the refines value, so "#t1" looks up id
            // "t1"; an id that has not been seen is ignored.
            DCItem dcItem = dcItemsById.get(id.substring(1)) ;
            if (dcItem != null)
                dcItem.mProperties.put(property, textValue);
        }
    }

    private ArrayList<String> getDcValues(String key) {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<DCItem> dcItems = this.dcItems.get(key) ;
        if (dcItems != null) {
            for (DCItem item : dcItems)
                result.add(item.mValue);
        }
        return result ;
    }

    /**
     * The text is read before anything is stored, so the parser ends on the element's end tag.
     * DCItem receives the id attribute as its name argument and the text as its value.
     */
    private void parseDcItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        String id = parser.getAttributeValue(null, "id");
        String value = XmlUtils.readText(parser);
        ArrayList<DCItem> dcValues = dcItems.get(name) ;
        if (dcValues == null) {
            dcValues = new ArrayList<>();
        }
        DCItem dcItem = new DCItem(id, value) ;
        // Put Dublin Core item which potentially can be refined
        if (id != null) dcItemsById.put(id, dcItem) ;
        dcValues.add(dcItem);
        // Putting the list back is what stores a newly created list; for an existing list it
        // changes nothing.
        dcItems.put(name, dcValues);
    }


}
