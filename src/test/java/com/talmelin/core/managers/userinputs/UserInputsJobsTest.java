/*
 * Drives the reader through highlights, notes, bookmarks, the inputs list and exercises under
 * Robolectric. The helpers start the app, log in, copy the demo book into its install path and
 * launch ReaderActivity. They then fake the page's load and its script's messages, so the managers
 * act as if a real WebView had run. Each test opens the reader through openReader and pageLoaded,
 * acts through menus, the selection bar or the JavaScript bridge, and checks what the managers
 * stored. tearDown closes what startApp put in the static field h.
 */
package com.talmelin.core.managers.userinputs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.widget.ListView;

import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.apis.v2.login.APILoginParamsDistrib;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.ui.actionbars.ActionBarSelection;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.core.ui.userinputs.UserInputsActivityGeneric;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.gtreader.AppHarness;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Highlights, notes, bookmarks and their list, as a logged-in user makes them in an open book. */
@RunWith(RobolectricTestRunner.class)
public class UserInputsJobsTest {
    /**
     * The value the highlight script's callback hands back: a JSON object quoted as a JavaScript
     * string literal, so its inner quotes are escaped twice. It names highlight h1 over the text
     * fox at characters 16 to 19 and carries a colour of its own. The first test expects the
     * stored colour to come from setCurrentColor, not from this field.
     */
    public static final String FOX = "\"{\\\"id\\\":\\\"h1\\\",\\\"text\\\":\\\"fox\\\",\\\"color\\\":\\\"#ffeb3b\\\",\\\"characterRange\\\":{\\\"start\\\":16,\\\"end\\\":19}}\"";
    /**
     * Assigned by startApp and closed in tearDown. The exercise test also drives the app through
     * it until a sync ends.
     */
    public static AppHarness h;

    /** Starts the app against the backend stand-in, logs Ann in and opens the demo book in the reader. */
    public static ReaderActivity openReader() throws Exception {
        startApp();
        // The book's files are copied into the path ContentManager builds for demo-gt before
        // addBookFromAssets registers it. Without the copy, the openBook asserted next would have
        // nothing on disk to open.
        FileUtils.copyDirectory(new File("stubs/data/books/demo-gt"), new File(ContentManager.getInstance().buildBookPath("demo-gt")));
        ContentManager.getInstance().addBookFromAssets("demo-gt");
        assertTrue(ReaderEngine.getInstance().openBook("demo-gt", false));
        return launchReader();
    }

    /** The reader screen, with the theme without action bar its toolbar needs (the manifest's part). */
    static ReaderActivity launchReader() {
        org.robolectric.android.controller.ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class);
        // The theme must be set on the activity before setup runs onCreate, so the layout's
        // toolbar is built under a theme with no action bar.
        c.get().setTheme(R.style.AppTheme_NoActionBar);
        ReaderActivity a = c.setup().visible().get();
        // Idling the main looper runs the work posted during setup, such as the first page load,
        // before the caller inspects the web view.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Starts the app against the backend stand-in and logs Ann in through the login screen. */
    public static void startApp() throws Exception {
        h = AppHarness.launch();
        h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
    }

    /** Delivers what the page's script would send to Android.callNative. */
    public static void callNative(GtWebView wv, String json) throws Exception {
        // Robolectric's shadow keeps the object registered under the name Android. Its class is
        // not visible here, so callNative is reached by reflection.
        Object bridge = shadowOf(wv).getJavascriptInterface("Android");
        bridge.getClass().getMethod("callNative", String.class).invoke(bridge, "native://=" + URLEncoder.encode(json, "UTF-8"));
        // Idling lets whatever the bridge posted to the main thread run before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fakes the end of loading the current page: onPageFinished gets the base URL of the last
     * loadDataWithBaseURL, then rangyInitialized reports the page's Rangy ready. Stored highlights
     * and notes are drawn only after that message, which the reopen step of the first test depends
     * on.
     */
    public static GtWebView pageLoaded(ReaderActivity a) throws Exception {
        GtWebView wv = (GtWebView) a.getReaderNavigation().getCurrentWebView();
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadDataWithBaseURL().baseUrl);
        callNative(wv, "{\"method\":\"rangyInitialized\"}");
        return wv;
    }

    @After
    public void tearDown() {
        h.close();
    }

    @Test
    public void highlightNoteAndBookmarkAreStoredShownEditedAndDeleted() throws Exception {
        ReaderActivity a = openReader();
        GtWebView wv = pageLoaded(a);
        String user = UsersManager.getInstance().getUserId();

        // The selection bar is built by hand over the reader's web view instead of through a real
        // text selection, and it gets no action mode.
        ActionBarSelection bar = new ActionBarSelection(a, wv);
        // The colour is set before the click, because the stored highlight takes the current
        // colour rather than the one in FOX.
        HighlightManager.getInstance().setCurrentColor(0xff4caf50);
        bar.onActionItemClicked(null, new RoboMenuItem(R.id.action_highlight));
        // The click only asks the page to highlight. Nothing is stored until the script's callback
        // answers on the next line.
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("GtRangy.highlight('"));
        // Feeding FOX to that callback plays the page's answer, and only then is highlight h1
        // stored for the current user.
        shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue(FOX);
        Highlight h = HighlightManager.getInstance().loadByUser(user).get(0);
        assertEquals("fox", h.getSelectedText());
        assertEquals(0xff4caf50, h.getColor());

        // The bookmark item toggles. Here it adds one for the open page, page1.html, and the same
        // click at the end of the test removes it.
        shadowOf(a).clickMenuItem(R.id.action_bookmark);
        assertTrue(BookmarkManager.getInstance().hasBookmark("page1.html"));

        // Making the highlight current and then adding a note turns it into a note. The highlight
        // list empties, and the note's id is the highlight's id plus -fromhighlight, e.g.
        // h1-fromhighlight.
        HighlightManager.getInstance().setCurrentHighlight(h);
        NoteManager.getInstance().addNote(wv, "a quick note");
        assertTrue(HighlightManager.getInstance().loadByUser(user).isEmpty());
        Note n = NoteManager.getInstance().loadByUserAndId(user, h.getId() + "-fromhighlight");
        assertEquals("a quick note", n.getText());

        // The book reopens: the note is drawn again once the page's Rangy is ready.
        a.finish();
        // As in openReader, the engine opens the book again before a new reader activity is built
        // over it.
        assertTrue(ReaderEngine.getInstance().openBook("demo-gt", false));
        a = launchReader();
        wv = pageLoaded(a);
        // The message argument prints the last script that ran when it is not the batch
        // highlightMultiple call.
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript(), shadowOf(wv).getLastEvaluatedJavascript().contains("highlightMultiple"));
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("fox"));
        assertTrue(BookmarkManager.getInstance().hasBookmark("page1.html"));

        n.setText("edited");
        // Reading the note back by id checks that the store changed, not just the object in hand.
        NoteManager.getInstance().updateNote(n);
        assertEquals("edited", NoteManager.getInstance().loadByUserAndId(user, n.getId()).getText());
        NoteManager.getInstance().deleteNote(wv, n);
        // After deleteNote, no notes remain for this user.
        assertTrue(NoteManager.getInstance().loadByUser(user).isEmpty());
        shadowOf(a).clickMenuItem(R.id.action_bookmark);
        assertFalse(BookmarkManager.getInstance().hasBookmark("page1.html"));
    }

    @Test
    public void listShowsInputsByKindAndReturnsToTheirPage() throws Exception {
        ReaderActivity a = openReader();
        pageLoaded(a);
        // A bookmark is put on page1 before moving to page2, so landing back on page1 proves that
        // the list's click navigates.
        shadowOf(a).clickMenuItem(R.id.action_bookmark);
        a.getReaderNavigation().goToNextPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("page2.html", ReaderEngine.getInstance().getCurrentPageId());

        shadowOf(a).clickMenuItem(R.id.action_inputs);
        // The inputs item starts the list for a result. Its intent is taken from the shadow and
        // used to build the list activity by hand.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        UserInputsActivityGeneric list = Robolectric.buildActivity(UserInputsActivityGeneric.class, i).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View root = list.getWindow().getDecorView();
        // Robolectric does not lay out the window itself, so the decor view is measured and laid
        // out at a fixed 800 by 1200. It is laid out again after idling so that work posted by the
        // first pass gets bounds too.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1200);
        shadowOf(Looper.getMainLooper()).idle();
        root.layout(0, 0, 800, 1200);
        ListView grid = firstList(root);
        // The tab at index 1 must be the bookmarks tab.
        assertEquals("Bookmarks", ((com.google.android.material.tabs.TabLayout) list.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
        int last = grid.getAdapter().getCount() - 1;
        // At least two rows are required. The last one is the row the test clicks and expects to
        // be the page1 bookmark.
        assertTrue(last > 0);
        android.view.View cell = grid.getAdapter().getView(last, null, grid); // its marker shows the bookmark's colour
        // The icon's background must be a ColorDrawable. Its colour is compared as a whole, alpha
        // included.
        assertEquals(0xFF1E6BB8, ((android.graphics.drawable.ColorDrawable) ((com.talmelin.core.ui.userinputs.UserInputView) cell).getIconView().getBackground()).getColor());
        grid.performItemClick(null, last, last);
        // Clicking the row finishes the list with a result intent that points at the bookmark's
        // page.
        assertTrue(list.isFinishing());
        // The finished list's result is not delivered to the reader here, so it is passed to
        // onActivityResult directly.
        a.onActivityResult(4242, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("page1.html", ReaderEngine.getInstance().getCurrentPageId());
    }

    @Test
    public void exerciseAnswersAreSavedRestoredAndReset() throws Exception {
        ReaderActivity a = openReader();
        GtWebView wv = pageLoaded(a);
        String user = UsersManager.getInstance().getUserId();
        // The questions value is JSON held inside a string, so its quotes are escaped one level
        // deeper than the rest of the message.
        callNative(wv, "{\"method\":\"gtSaveExercise\",\"params\":{\"fid\":\"ex1\",\"questions\":\"{\\\"q1\\\":\\\"b\\\"}\","
                + "\"score\":80,\"currentQuestion\":1,\"submitted\":true,\"score_type\":\"percent\"}}");
        // The saved exercise is tied to the page that was open when the message arrived.
        assertEquals("page1.html", ExerciseManager.getInstance().loadByUser(user).get(0).getPageId());

        // Calling onPageFinished again replays a page load. The stored answers are pushed back
        // through window.setExercise, with questions unpacked into an object rather than left as a
        // string.
        ExerciseManager.getInstance().onPageFinished(wv, null);
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("window.setExercise('ex1',{\"questions\":{\"q1\":\"b\"}"));
        assertTrue(js.contains("\"submitted\":true"));

        // the save's sync answers first, as when the user resets later (a reset during it is undone by its answer)
        h.drive(() -> SynchronizationManager.getState() != SynchronizationManager.State.INPROGRESS);
        callNative(wv, "{\"method\":\"gtResetExercise\",\"params\":\"ex1\"}");
        // The reset removes the user's only exercise from the store.
        assertTrue(ExerciseManager.getInstance().loadByUser(user).isEmpty());
    }

    /**
     * Depth-first search for the first ListView that is shown. Hidden lists are skipped, and null
     * comes back when no shown list is found.
     */
    private static ListView firstList(android.view.View v) {
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
