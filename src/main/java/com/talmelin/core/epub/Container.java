package com.talmelin.core.epub;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;

/**
 * META-INF/container.xml of an EPUB: names the OPF file through the first
 * rootfile@full-path.
 */
public class Container {
    private String rootFile;

    /**
     * Parse errors are printed and leave the root file null; the stream is always closed.
     */
    public void parse(String containerPath) {
        try (FileInputStream in = new FileInputStream(containerPath)) {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName() returns the tag as written, so only an unprefixed
            // rootfile matches.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("rootfile")) {
                    // Only the first rootfile counts. A missing full-path attribute leaves the
                    // root file null.
                    rootFile = parser.getAttributeValue(null, "full-path");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRootFile() {
        return rootFile;
    }
}
