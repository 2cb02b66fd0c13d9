/*
 * Parses an EPUB navigation document into a Toc. read wraps a body fragment in a minimal XHTML
 * page that declares the epub namespace and a title, writes it to a temporary file and builds a
 * Toc from that path. The test checks the title, nested entries with parent links, reference ids
 * and paths, an entry without a link, the skipping of a hidden list, and the absence of landmarks.
 */
package com.talmelin.core.epub.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An EPUB navigation document read into the book's table of contents. */
public class TocTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails when the name already exists, so read can be called once per
     * test.
     */
    private Toc read(String body) throws Exception {
        File nav = folder.newFile("nav.xhtml");
        Files.write(nav.toPath(), ("<html xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Book</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        return new Toc(nav.getPath());
    }

    @Test
    public void readsNestedEntriesAndSkipsHiddenLists() throws Exception {
        Toc toc = read("<nav epub:type=\"toc\"><ol>"
                + "<li id=\"c1\"><a href=\"../Text/ch1.xhtml#s1\">One</a><ol><li id=\"c11\"><a href=\"ch1.xhtml#s2\">One.1</a></li></ol></li>"
                + "<li><span>Part</span></li>"
                + "</ol><ol hidden=\"\"><li><a href=\"x.xhtml\">Hidden</a></li></ol></nav>");

        assertEquals("Book", toc.getTitle());
        ArrayList<TocItem> items = toc.getToc();
        // Only two top-level items are expected: the entry inside the hidden list is not counted.
        assertEquals(2, items.size());
        TocItem one = items.get(0);
        assertEquals("One", one.getTitle());
        assertEquals("c1", one.getRefId());
        // The leading "../" is dropped and the rest is put after the base: "../Text/ch1.xhtml#s1"
        // with "OEBPS/" gives "OEBPS/Text/ch1.xhtml#s1".
        assertEquals("OEBPS/Text/ch1.xhtml#s1", one.computePath("OEBPS/"));
        assertEquals(1, one.getChildren().size());
        assertEquals(one, one.getChildren().get(0).getParent());
        // The "#s2" fragment is stripped from the child's reference.
        assertEquals("ch1.xhtml", one.getChildren().get(0).getRefWithoutTag());
        // An entry holding only a span has an empty reference, not null.
        assertEquals("", items.get(1).getRef());
        // The document has no landmarks nav, so no landmarks list is built.
        assertNull(toc.getLandmarks());
    }
}
