/*
 * Reads an unpacked EPUB directory: parse reads META-INF/container.xml to find the OPF package
 * file, parses it into a Package, keeps the OPF's folder as rootContentPath and, when the manifest
 * has an item with the nav property, builds a Toc from that file. The getters return useful data
 * only after parse has run; before it, rootContentPath and toc are null and getCover returns null
 * because the Package has no metadata yet.
 */
package com.talmelin.core.epub;

import com.talmelin.core.epub.opf.Manifest;
import com.talmelin.core.epub.opf.Metadata;
import com.talmelin.core.epub.opf.Package;
import com.talmelin.core.epub.toc.Toc;

import java.io.File;
import java.util.ArrayList;

public class EpubParser {

    private Container container = new Container();
    private Package opfPackage = new Package() ;
    private String rootContentPath; // In relation to the parsed Epub Base path
    private Toc toc;

    /**
     * Only checks that container.xml exists under bookPath, so bookPath must name an unpacked
     * directory, not an archive file.
     */
    public static boolean isEpubBook(String bookPath) {
        File containerFile = new File(bookPath + "/META-INF/container.xml");
        return containerFile.exists();
    }

    public String getCover() {
        String result = null ;
        if (opfPackage == null) return null ;
        Metadata metadata = opfPackage.getMetadata();
        if (metadata == null) return null ;
        ArrayList<String> coverIds = metadata.getMeta("cover");
        if (opfPackage.getManifest() != null) {
            // An EPUB 2 cover meta names a manifest id and only the first one is used; if that id
            // is not in the manifest, the result stays null and the property lookup is not tried.
            if (coverIds != null && coverIds.size() > 0) {
                Manifest.ManifestItem coverItem = opfPackage.getManifest().getItemById(coverIds.get(0));
                if (coverItem != null)
                    result = rootContentPath + coverItem.href;
            } else {
                // EPUB 3.0 format requires the Cover item to be put in the properties of the manifest item/item
                Manifest.ManifestItem coverItem = opfPackage.getManifest().getItemByProperty("cover-image");
                if (coverItem != null) result = rootContentPath + coverItem.href ;
            }
        }
        return result ;
    }

    public Metadata getMetadata() {
        return opfPackage != null ? opfPackage.getMetadata() : null;
    }

    public Package getPackage() {
        return opfPackage;
    }

    public String getRootContentPath() {
        return rootContentPath;
    }

    public Toc getToc() {
        return toc ;
    }

    public void parse(String bookPath) {
        container.parse(bookPath + "/META-INF/container.xml");
        String opfRoot = container.getRootFile();
        // rootFile = OEBPS/open_ebook.opf
        if (opfRoot != null) {
            // Keeps everything up to and including the last slash: "OEBPS/content.opf" gives index
            // 6 and "OEBPS/", while "content.opf" gives -1 + 1 = 0 and an empty prefix, so
            // manifest hrefs can be appended directly.
            int lastIndex = opfRoot.lastIndexOf("/") + 1;
            rootContentPath = opfRoot.substring(0, lastIndex) ;
            opfPackage.parse(bookPath + "/" + opfRoot);
            opfPackage.getSpine().getTocRef() ;
            Manifest.ManifestItem tocItem = null ;
            if ((tocItem = opfPackage.getManifest().getItemByProperty("nav")) != null) { // EPUB 3.0 format
                toc = new Toc(bookPath + "/" + rootContentPath + tocItem.href);
            }
        }
    }

}
