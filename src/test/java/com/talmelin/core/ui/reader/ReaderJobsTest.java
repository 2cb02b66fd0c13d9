/*
 * Robolectric tests of the reader for a logged-in user. The setup launches the app and prepares
 * the desk with the demo book. open downloads a book from its shelf card when needed and waits
 * until the reader's current WebView has loaded a page. finishLoad plays the WebView's
 * page-finished callback, and in reflow mode the script's answer, by hand. The tests cover GT and
 * EPUB opening and resuming, navigation by page, seek bar, table of contents and links, the image
 * popup, and reading settings kept per book. They read state from the ReaderEngine,
 * LocalizationManager and AccessibilityManager singletons between openings.
 */
package com.talmelin.core.ui.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.accessibility.AccessibilityDialogFragment;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.ui.popup.ImageViewFragment;
import com.talmelin.core.ui.desk.items.shelf.BookDownloadTest;
import com.talmelin.core.ui.desk.items.shelf.BookHelper;
import com.talmelin.gtreader.AppHarness;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The reader's jobs as a logged-in user does them; page scripts' callbacks are delivered by hand. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * One harness per test, created in start and closed in stop.
     */
    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = AppHarness.launch();
        // Before each test, BookDownloadTest.desk brings the logged-in desk to the state with the
        // demo book.
        BookDownloadTest.desk(h, "Demo book");
    }

    @After
    public void stop() {
        // @After runs even when a test fails, so each test's harness is always closed.
        h.close();
    }

    private ReaderActivity open(String title) {
        return open(h, title);
    }

    /** Downloads the book from its shelf card if needed, opens it and waits for its page to be loaded. */
    static ReaderActivity open(AppHarness h, String title) {
        DeskActivityGeneric desk = h.waitFor(DeskActivityGeneric.class);
        // The open button is fetched once and reused, because the wait below polls this same
        // view's visibility after the download.
        View open = BookDownloadTest.card(desk, title).findViewById(R.id.open);
        // A card with a hidden open button has not been downloaded yet, so its download button is
        // clicked and the open button is awaited.
        if (open.getVisibility() != View.VISIBLE) {
            BookDownloadTest.card(desk, title).findViewById(R.id.download).performClick();
            h.drive(() -> open.getVisibility() == View.VISIBLE);
        }
        open.performClick();
        ReaderActivity r = h.waitFor(ReaderActivity.class);
        // The page counts as ready only once the current WebView exists, has been laid out with a
        // non-zero width and has received HTML through loadDataWithBaseURL. Each of these can lag
        // behind the activity's start.
        h.drive(() -> page(r) != null && page(r).getWidth() > 0 && loaded(page(r)) != null);
        return r;
    }

    static GtWebView page(ReaderActivity r) {
        return r.getReaderNavigation().getCurrentWebView();
    }

    /**
     * Returns the base URL of the last loadDataWithBaseURL call, or null when there was none.
     * Tests use it to tell which book file was loaded.
     */
    static String loaded(WebView wv) {
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().baseUrl;
    }

    /** What the WebView reports once the page is loaded (and, in reflow, what resizeLayout answers). */
    static void finishLoad(GtWebView wv) {
        // onPageFinished is called by hand with the loaded base URL as the page URL, because the
        // test WebView runs no pages.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, loaded(wv));
        // In reflow mode the last JavaScript callback receives a quoted string, since
        // evaluateJavascript hands results back JSON-encoded.
        if (wv.isReflowMode()) shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("\"1,1\"");
    }

    /**
     * After finish, waits for the desk to be in front, so the next open starts from the shelf.
     */
    private void closeReader(ReaderActivity r) {
        r.finish();
        h.waitFor(DeskActivityGeneric.class);
    }

    @Test
    public void opensGtAndEpubBooksAndKeepsTheLastPage() throws Exception {
        ReaderActivity r = open("Sample EPUB");
        GtWebView wv = page(r);
        // The EPUB opens on its first chapter, loaded with a base URL under the book's folder so
        // that relative paths resolve there.
        assertTrue(loaded(wv).endsWith("/books/bk-epub/OEBPS/ch1.xhtml"));
        // The page HTML carries a viewport setting that turns off user zoom.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("user-scalable=no"));
        // the book's own config.json wins over the default config book: no title, its colour, no search
        Toolbar bar = r.findViewById(R.id.reader_toolbar);
        assertEquals("", ((TextView) bar.findViewById(R.id.item_title)).getText().toString());
        assertEquals(Color.parseColor("#204080"), ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(bar.getMenu().findItem(R.id.action_search).isVisible());
        finishLoad(wv);
        assertTrue(wv.isLoaded());
        closeReader(r);


        r = open("Demo book");
        wv = page(r);
        assertTrue(loaded(wv).endsWith("/books/bk-demo/page1.html"));
        String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        // The GT page includes the app's GtRangy.js asset as well as the book's own text.
        assertTrue(html.contains("file:///android_asset/core/js/GtRangy.js") && html.contains("quick brown fox"));
        assertFalse(ReaderEngine.getInstance().getConfigBook().sidebar.levels.isEmpty());
        assertEquals("Demo book", ((TextView) r.findViewById(R.id.item_title)).getText().toString());
        assertEquals("1/1", ((TextView) r.findViewById(R.id.pageNumber)).getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.tts_player).getVisibility()); // nothing is read aloud yet
        finishLoad(wv);
        assertTrue(wv.isLoaded());
        // Turning the page changes the engine's current page id, and the reopening below resumes
        // from that id.
        r.getReaderNavigation().goToNextPage();
        h.drive(() -> "page2.html".equals(ReaderEngine.getInstance().getCurrentPageId()));
        closeReader(r);

        // Switching to French before reopening checks both that the reader's menu is translated
        // and that the last page survives the change.
        LocalizationManager.getInstance().setCurrentLanguage("fr");
        r = open("Demo book");
        assertEquals("Écouter", ((Toolbar) r.findViewById(R.id.reader_toolbar)).getMenu().findItem(R.id.action_speak).getTitle().toString());
        // Reopening resumes on page2.html, the page left open before closing.
        assertEquals("page2.html", ReaderEngine.getInstance().getCurrentPageId());
        assertTrue(loaded(page(r)).endsWith("/bk-demo/page2.html"));
        closeReader(r);

        // a book whose files can't be read: the app's message, and the shelf stays
        File broken = new File(ContentManager.getInstance().buildBookPath("broken"));
        // A folder holding only a structure.json that declares the gt format makes a book that
        // can't be opened.
        FileUtils.writeStringToFile(new File(broken, "structure.json"), "{\"book\":{\"meta\":{\"format\":\"gt\"}}}", "UTF-8");
        FragmentActivity desk = (FragmentActivity) h.current();
        // doOpen is called directly on a BookHelper for that book, with the desk's fragment
        // manager and no shelf card.
        new BookHelper(new Book("broken"), desk).doOpen(desk.getSupportFragmentManager(), false);
        h.drive(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("unable to open"));
        // After the error toast the desk is still the activity in front.
        assertTrue(h.current() instanceof DeskActivityGeneric);
    }

    @Test
    public void pagesTableOfContentsAndLinks() throws Exception {
        ReaderActivity r = open("Sample EPUB");
        IReaderNavigation nav = r.getReaderNavigation();
        nav.goToNextPage();
        h.drive(() -> "OEBPS/ch2.xhtml".equals(ReaderEngine.getInstance().getCurrentPageId()));
        SeekBar seek = r.findViewById(R.id.seekBar);
        // The seek bar counts chapters from zero, so the second chapter shows progress 1.
        assertEquals(1, seek.getProgress());
        // Scrolling to a sub-page inside the chapter leaves the chapter progress at 1.
        page(r).scrollToSubPage(1); // a sub-page turn stays on the chapter
        assertEquals(1, seek.getProgress());
        nav.goToPreviousPage();
        h.drive(() -> "OEBPS/ch1.xhtml".equals(ReaderEngine.getInstance().getCurrentPageId()));
        // onStopTrackingTouch is delivered by hand after setProgress, as a lifted finger would
        // deliver it, and drive then waits for the second chapter.
        seek.setProgress(1);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        h.drive(() -> "OEBPS/ch2.xhtml".equals(ReaderEngine.getInstance().getCurrentPageId()));

        // the sidebar: chapters as a tree; a tap on a title goes to its page
        RecyclerView toc = r.findViewById(R.id.sidebar_recycler_view);
        // The RecyclerView gets an explicit 800 by 1600 pixel measure and layout so that it
        // creates child rows; without them getChildCount is zero.
        toc.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        toc.layout(0, 0, 800, 1600);
        assertTrue(toc.getAdapter().getItemCount() >= 2);
        int ch1 = -1;
        // Only rows already laid out are searched, so Chapter 1 must fall within the 1600-pixel
        // height.
        for (int i = 0; i < toc.getChildCount(); i++) {
            TextView title = toc.getChildAt(i).findViewById(R.id.sidebar_cell_text_view);
            if (title != null && title.getText().toString().equals("Chapter 1")) ch1 = i;
        }
        assertTrue(ch1 >= 0);
        assertTrue(toc.getChildAt(ch1).findViewById(R.id.sidebar_cell_arrow_view).getWidth() > 0); // the arrow that opens its sections
        toc.getChildAt(ch1).findViewById(R.id.sidebar_cell_text_view).performClick();
        h.drive(() -> "OEBPS/ch1.xhtml".equals(ReaderEngine.getInstance().getCurrentPageId()));

        // an in-book link goes to its page
        GtWebView wv = page(r);
        // An in-book link is a file URL under the book's folder with a fragment.
        // shouldOverrideUrlLoading returns true, meaning the reader handles the link instead of
        // the WebView.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file://" + ContentManager.getInstance().buildBookPath("bk-epub") + "/OEBPS/ch2.xhtml#s2"));
        h.drive(() -> "OEBPS/ch2.xhtml".equals(ReaderEngine.getInstance().getCurrentPageId()));

        // links that leave the book
        wv = page(r);
        // page(r) is read again first, as the in-book link may have replaced the current WebView.
        // With external_opening=true a web link leaves through an outside ACTION_VIEW intent,
        // unlike the plain web link at the end.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://reader.example/a?external_opening=true");
        assertEquals(Intent.ACTION_VIEW, shadowOf(r).getNextStartedActivity().getAction());
        // getNextStartedActivity consumes each started intent, so each check below sees only the
        // intent of the link just passed in.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:0123456789");
        Intent tel = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:0123456789", tel.getDataString());
        // A link to a PDF file is opened with ACTION_VIEW and the application/pdf type.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://reader.example/guide.pdf");
        Intent doc = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, doc.getAction());
        assertEquals("application/pdf", doc.getType());
        // The mailto address and subject become the send intent's email array and subject extra.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mailto:support@reader.example?subject=Hi");
        Intent mail = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@reader.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // a web link: the app's own browser screen loads it
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://reader.example/about"));
        // A plain web link starts ExternalLinkActivity, which receives the URL in the intent.
        Intent link = shadowOf(r).getNextStartedActivity();
        assertEquals(ExternalLinkActivity.class.getName(), link.getComponent().getClassName());
        // (a plain Activity, which the harness's stack can't move through its lifecycle: built here)
        ExternalLinkActivity web = Robolectric.buildActivity(ExternalLinkActivity.class, link).setup().get();
        // The activity built from that intent loads the same URL in its own WebView.
        assertEquals("https://reader.example/about", shadowOf((WebView) web.findViewById(R.id.external_link_web_view)).getLastLoadedUrl());
    }

    @Test
    public void imageOfAPageOpensInAPopupThatCloses() throws Exception {
        ReaderActivity r = open("Demo book");
        // The page's openImage call is delivered through the native-call helper with a relative
        // path, which the assertion below shows resolved under the book's folder.
        com.talmelin.core.managers.userinputs.UserInputsJobsTest.callNative(page(r), "{\"method\":\"openImage\",\"params\":{\"path\":\"pic.png\"}}");
        // The popup is looked up by the tag ImageViewFragment.class.toString(), the class name
        // preceded by "class ".
        ImageViewFragment popup = (ImageViewFragment) r.getSupportFragmentManager().findFragmentByTag(ImageViewFragment.class.toString());
        assertTrue(shadowOf(popup.getWebView()).getLastLoadedUrl().endsWith("/books/bk-demo/pic.png"));
        assertNotNull(popup.getCloseView().getDrawable());
        popup.getCloseView().performClick();
        // The close button removes the fragment, and drive waits until it is no longer added.
        h.drive(() -> !popup.isAdded());
    }

    @Test
    public void readingSettingsApplyAndAreKept() throws Exception {
        ReaderActivity r = open("Demo book");
        GtWebView wv = page(r);
        // The load is finished first, so the settings below apply to a loaded page.
        finishLoad(wv);
        shadowOf(r).clickMenuItem(R.id.action_accessibility);
        // The dialog is found by the access_dialog tag, and both its addition and its view are
        // awaited before use.
        h.drive(() -> r.getSupportFragmentManager().findFragmentByTag("access_dialog") != null);
        AccessibilityDialogFragment dialog = (AccessibilityDialogFragment) r.getSupportFragmentManager().findFragmentByTag("access_dialog");
        h.drive(() -> dialog.getView() != null);
        View v = dialog.getView();
        assertEquals("Reading settings", ((TextView) v.findViewById(R.id.accessibility_title_view)).getText().toString());
        assertEquals("Sepia", ((TextView) v.findViewById(R.id.sepia_button)).getText().toString());
        assertNotNull(((android.widget.ImageView) v.findViewById(R.id.accessibility_close_button)).getDrawable());
        AccessibilityManager am = AccessibilityManager.getInstance();

        v.findViewById(R.id.sepia_button).performClick();
        // Each setting is sent to the page as a JavaScript call, so the last evaluated script is
        // checked right after each change.
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("setContrast"));
        SeekBar size = v.findViewById(R.id.seekBar);
        // The progress change is delivered by hand at the bar's maximum with fromUser set to true,
        // and it sets the WebView's text zoom to the manager's largest font size.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, size.getMax(), true);
        assertEquals(am.getFontSizeMax(), wv.getSettings().getTextZoom());
        android.widget.Spinner fonts = v.findViewById(R.id.font_spinner);
        // Index 1 picks the second font. Its name is stored under the reader's sharing id and
        // polled until it is no longer empty.
        fonts.setSelection(1);
        h.drive(() -> !am.getFontName(am.getBookAccessibility(ReaderEngine.getInstance().getSharingId())).isEmpty());
        String font = am.getFontName(am.getBookAccessibility(ReaderEngine.getInstance().getSharingId()));
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("setFontFamily"));
        dialog.dismiss();
        closeReader(r);

        // kept for this book and user: the next opening applies them to the page
        ReaderActivity again = open("Demo book");
        // A maximum of 1 on the page bar means two pages counted from zero.
        assertEquals(1, ((SeekBar) again.findViewById(R.id.seekBar)).getMax()); // reopened on its first page: the bar counts its 2 pages
        wv = page(again);
        finishLoad(wv);
        // The contrast, font and text zoom saved under the same sharing id come back on the new
        // opening.
        assertEquals(AccessibilityManager.CONTRAST_SEPIA, am.getContrast(am.getBookAccessibility(ReaderEngine.getInstance().getSharingId())));
        assertEquals(font, am.getFontName(am.getBookAccessibility(ReaderEngine.getInstance().getSharingId())));
        assertEquals(am.getFontSizeMax(), wv.getSettings().getTextZoom());
    }
}
