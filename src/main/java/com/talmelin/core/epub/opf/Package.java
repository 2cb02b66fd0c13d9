package com.talmelin.core.epub.opf;

import android.util.Xml;

import com.talmelin.core.epub.XmlUtils;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* This is the entry point to the XML node defined in OPF 3.0 specification
*/
public class Package {
    /**
     * Null namespace works with namespace processing off, where require and attribute lookups
     * match raw names.
     */
    private static final String namespace = null;

    // Identification of the book
    private Metadata metadata ;
    // Resources of the book (text, html, css, images, etc...)
    private Manifest manifest ;
    // How is the book arranged ?
    private Spine spine ;

    /**
     * Fields stay null for any section missing from the file; EpubParser calls getSpine and
     * getManifest without checks, so a missing section throws there.
     */
    private void parseRoot(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "package");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                // Ignore prefix "reserved", prefix "unknown", xml:lang and dir
                case "metadata":
                    metadata = new Metadata(parser, namespace) ;
                    break;
                case "manifest":
                    manifest = new Manifest(parser, namespace) ;
                    break;
                case "spine":
                    // TODO Ignore guide for now : it is not mandatory even in the EPUB 2.0 format
                    spine = new Spine(parser, namespace) ;
                    break;
                default:
                    XmlUtils.skip(parser);
            }
        }
    }

    public Manifest getManifest() {
        return manifest ;
    }

    public Metadata getMetadata() {
        return metadata ;
    }

    public Spine getSpine() {
        return spine ;
    }

    /**
     * Parse errors are printed and leave partial state; the stream is always closed.
     */
    public void parse(String opfPath) {
        try {
            FileInputStream in = new FileInputStream(opfPath);
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Processing off keeps "dc:" prefixes in element names, which Metadata relies on.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Moves to the first START_TAG, which must be "package" or require throws.
                parser.nextTag();
                parseRoot(parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
