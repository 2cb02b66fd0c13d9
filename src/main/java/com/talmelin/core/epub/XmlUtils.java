/*
 * Shared XML helpers: one DOM DocumentBuilder set up once, with external entities turned off where
 * the parser allows it, and two pull-parser helpers. Both helpers leave the parser on the closing
 * tag of the element they handle, which the while (next() != END_TAG) loops of the OPF readers
 * depend on.
 */
package com.talmelin.core.epub;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
    private static DocumentBuilder documentBuilder = null ;

    static {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setValidating(false);
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e) {
            // Not every parser supports these features
        }
        try {
            XmlUtils.documentBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse and I/O errors are printed and null is returned, so callers must check the Document.
     */
    static public Document createDocument(String fileName) {
        Document document = null;
        try {
            document = XmlUtils.documentBuilder.parse(new File(fileName));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return document ;
    }

    /**
     * When the next event is TEXT, returns that text and moves on to the end tag. For an empty or
     * self-closing element the next event is already the end tag, so "" is returned.
     */
    static public String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    static public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting so that the whole subtree is consumed: for <a><b/></a>, starting at <a>,
        // depth goes 1, 2, 1, 0 and the loop stops on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
