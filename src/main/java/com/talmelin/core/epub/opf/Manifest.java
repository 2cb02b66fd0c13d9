/*
 * Builds a map of manifest items keyed by id from a pull parser placed on <manifest>. Each <item>
 * becomes a ManifestItem holding its href, media type and space-separated properties, and other
 * children are skipped. Lookups go by id through the map, or by href or property by scanning all
 * items.
 */
package com.talmelin.core.epub.opf;

import com.talmelin.core.epub.XmlUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Manifest {

    public class ManifestItem {
        public String id ;
        public String href ;
        public MediaType mediaType;
        public String properties ;

        ManifestItem(String id, String href, MediaType mediaType, String properties) {
            this.id = id ;
            this.href = href ;
            this.mediaType = mediaType ;
            this.properties = properties ;
        }
    }

    /**
     * A repeated id replaces the earlier item. HashMap iteration order is unspecified, so the
     * scanning lookups have no defined winner when several items match.
     */
    public HashMap<String, ManifestItem> mManifest = new HashMap<>();

    // Namespace of the attached xml file
    private String namespace ;

    public Manifest(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        this.namespace = namespace ;

        parseManifest(parser) ;
    }

    private void readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        String href = parser.getAttributeValue(null, "href");
        String id = parser.getAttributeValue(null, "id");
        String mediaTypeName = parser.getAttributeValue(null, "media-type");
        String properties = parser.getAttributeValue(null, "properties") ;
        MediaType mediaType = MediaTypeService.getMediaTypeByName(mediaTypeName);

        mManifest.put(id, new ManifestItem(id, href, mediaType, properties)) ;
        // Structure is simple so this will suffice
        parser.nextTag();
    }

    private void parseManifest(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "manifest");
        // Each child handler leaves the parser on its own end tag, so the next END_TAG reached
        // here is </manifest> and the loop stops there.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            switch (name) {
                case "item":
                    readItem(parser);
                    break;
                default:
                    XmlUtils.skip(parser);
            }
        }
    }

    public ManifestItem getItemByHRef(String href) {
        for (ManifestItem item : mManifest.values())
            if (item.href.equals(href)) return item ;
        return null ;
    }

    public ManifestItem getItemById(String id) {
        return mManifest.get(id) ;
    }

    /**
     * properties is split on single spaces and each part is compared ignoring case, so "nav
     * scripted" matches "nav" or "NAV". Items without properties are skipped.
     */
    public ManifestItem getItemByProperty(String propertyName) {
        for (ManifestItem item : mManifest.values()) {
            if (item.properties != null) {
                String[] properties = item.properties.split(" ");
                for (String property : properties)
                    if (property.equalsIgnoreCase(propertyName)) return item;
            }
        }
        return null ;
    }
}
