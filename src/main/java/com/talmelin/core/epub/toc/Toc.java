/*
 * Turns the XHTML text of an EPUB navigation document into lists of TocItem trees, with one list
 * for each nav element, keyed by its epub:type attribute. The constructor parses at once.
 * Afterwards getToc and getLandmarks read the "toc" and "landmarks" lists, and getTitle reads the
 * text of the first title element inside head. parse finds every nav element and passes each one
 * to parseItems, which recurses through nested ol/li lists so that each entry points to its parent
 * and holds its own children.
 */
package com.talmelin.core.epub.toc;

import android.util.Log;

import com.talmelin.core.epub.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Toc {

	/**
	 * If a later nav has the same epub:type, its list replaces the earlier one under that key.
	 */
	private HashMap<String, ArrayList<TocItem>> itemsByType = new HashMap<String, ArrayList<TocItem>>();
    private String title;

    public Toc(String content){
        parse(content);
    }

	private void parse(String content)
	{
        Document doc = XmlUtils.createDocument(content);

        // Any exception ends parsing and is only logged. Lists already stored for earlier nav
        // elements stay, and title keeps whatever was set before the failure.
        try {

            NodeList headList = doc.getDocumentElement().getElementsByTagName("head");
            Element head = (Element)headList.item(0);
            NodeList titles = head.getElementsByTagName("title");
            if(titles.getLength() > 0)
                title = titles.item(0).getTextContent();

            // getElementsByTagName searches all descendants in document order, so it finds nav
            // elements nested at any depth.
            NodeList list = doc.getDocumentElement().getElementsByTagName("nav");

            for (int i=0; i<list.getLength(); i++)
            {
                Element nav = (Element)list.item(i);
                String type = nav.getAttribute("epub:type");
                String id = nav.getAttribute("id");

                // Top-level entries get no parent, and passing true makes nested lists become
                // children.
                ArrayList<TocItem> items = parseItems(nav, true, null);
                itemsByType.put(type, items);
            }
        } catch (Exception e) {
            Log.i("ePubParser", e.getMessage());
        }
	}


    /**
     * Returns null when the document had no nav of that type, or when parsing failed before
     * reaching it.
     */
    public ArrayList<TocItem> getLandmarks(){
        return itemsByType.get("landmarks");
    }

    public String getTitle(){
        return title == null ? "" : title;
    }

    /**
     * Returns null in the same cases as getLandmarks.
     */
    public ArrayList<TocItem> getToc(){
        return itemsByType.get("toc");
    }

    private TocItem createItem(Element a, TocItem parent)
    {
        String ref = a.getAttribute("href");
        String name = a.getTextContent();
        return new TocItem(ref, name, parent);
    }

    private ArrayList<TocItem> parseItems(Element parent, boolean tree, TocItem tocItemParent)
    {
        ArrayList<TocItem> result = new ArrayList<TocItem>();

        NodeList childs = parent.getChildNodes();

        // Each visible <ol> holds <li> entries; an entry is either a <span> label or an <a> link
        for (int i=0; i< childs.getLength(); i++)
        {
            if(!childs.item(i).getNodeName().equals("ol"))
                continue;

            Element olliste = (Element)childs.item(i);
            // An ol that carries a hidden attribute is skipped together with every entry under it,
            // whatever the attribute's value.
            boolean hidden = olliste.getAttributes().getNamedItem("hidden") != null;
            if(hidden)
                continue;

            NodeList olChilds = olliste.getChildNodes();

            for (int j=0; j< olChilds.getLength(); j++)
            {
                if(!olChilds.item(j).getNodeName().equals("li"))
                    continue;

                Element li = (Element) olChilds.item(j);
                NodeList subchilds = li.getChildNodes();

                TocItem tocItem = null;
                Element a = null;
                Element span = null;

                // If an li has several a or span children, the last one of each kind wins.
                for (int k = 0; k<subchilds.getLength(); k++) {

                    switch (subchilds.item(k).getNodeName()){

                        case "a":
                            a = (Element) subchilds.item(k);
                            break;

                        case "span":
                            span = (Element) subchilds.item(k);
                            break;
                    }
                }

                // A span takes precedence over a link, and such an entry gets an empty ref and
                // refId. An li with neither a span nor a link produces no item, and any lists
                // nested in it are dropped.
                if(span != null) {
                    tocItem = new TocItem("", span.getTextContent(), tocItemParent);
                    tocItem.setRefId("");
                }
                else if(a != null) {
                    tocItem = createItem(a, tocItemParent);
                    tocItem.setRefId(li.getAttribute("id"));
                }

                if(tocItem != null)
                {
                    result.add(tocItem);

                    // Recursing on the li collects its own ol children. For example, <li><a
                    // href="c1.xhtml">Ch1</a><ol><li><span>Part</span></li></ol></li> yields an
                    // item Ch1 with one child, Part, whose ref is empty.
                    if (tree)
                    {
                        ArrayList<TocItem> subitems = parseItems(li, tree, tocItem);
                        if (subitems.size() > 0)
                            tocItem.getChildren().addAll(subitems);
                    }
                }
            }
        }

        return result;
    }
}
