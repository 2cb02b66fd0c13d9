/*
 * Reads the OPF <spine> from a pull parser positioned on it. The toc attribute is kept as tocRef,
 * and each <itemref> becomes a SpineItem recorded both in a reading-order list and in a map by
 * idref; other children are skipped.
 */
package com.talmelin.core.epub.opf;

import com.talmelin.core.epub.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Spine {

    public class SpineItem {
        public String idref ;
        public boolean linear ;

        public SpineItem(String idref, boolean linear) {
            this.idref = idref ;
            this.linear = linear ;
        }
    }

    /**
     * Holds the same objects as spineItems; a repeated idref keeps the later item here while the
     * list keeps both.
     */
    private HashMap<String, SpineItem> spineItemsById = new HashMap<>() ;
    private ArrayList<SpineItem> spineItems = new ArrayList<>() ;
    private String tocRef ;
    private String namespace ;

    public Spine(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        this.namespace = namespace ;
        parseSpine(parser) ;
    }

    private void readItemRef(XmlPullParser parser) throws IOException, XmlPullParserException {
        String idref = parser.getAttributeValue(null, "idref");
        String linear = parser.getAttributeValue(null, "linear");
        // Only an explicit "no" counts as non-linear, so a missing attribute gives true.
        SpineItem spineItem = new SpineItem(idref, linear == null || !linear.equalsIgnoreCase("no")) ;

        spineItemsById.put(idref, spineItem) ;
        spineItems.add(spineItem) ;
        // Structure is simple so this will suffice
        parser.nextTag();
    }

    private void parseSpine(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "spine");
        // Read at the start tag, because the attribute is no longer available once the parser has
        // moved on to the children.
        tocRef = parser.getAttributeValue(namespace, "toc") ;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            switch (name) {
                case "itemref":
                    readItemRef(parser);
                    break;
                default:
                    XmlUtils.skip(parser);
            }
        }

    }


    /**
     * Returns the live list in document order, so changes made by callers affect this Spine.
     */
    public ArrayList<SpineItem> getSpine() {
        return spineItems ;
    }

    public String getTocRef() {
        return tocRef ;
    }

}
