package com.talmelin.core.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.talmelin.core.R;
import com.talmelin.core.managers.ReaderActionModeManager;
import com.talmelin.core.ui.actionbars.ActionBarSelection;
import com.talmelin.core.managers.userinputs.UserInputsJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** A selected word's definition comes from the dictionary database; a word it lacks gets none. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest {
    @org.junit.After
    public void tearDown() {
        UserInputsJobsTest.h.close();
    }

    @Test
    public void selectedWordIsLookedUp() throws Exception {
        UserInputsJobsTest.startApp();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // For this selection the render call below is expected to carry "fox", in lower case.
        ReaderActionModeManager.getInstance().setCurrentSelection("Fox jumps");
        // No ActionMode is passed; the RoboMenuItem only carries the definition action's id.
        new ActionBarSelection(a, new WebView(a)).onActionItemClicked(null, new RoboMenuItem(R.id.action_definition));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(((android.widget.ImageButton) d.findViewById(R.id.close_definition)).getDrawable());
        WebView def = d.findViewById(R.id.definition);
        assertEquals("file:///android_asset/dictionary/dictionary.html", shadowOf(def).getLastLoadedUrl());
        // The shadow WebView never finishes loading by itself, so the test calls onPageFinished by
        // hand before reading the evaluated script.
        shadowOf(def).getWebViewClient().onPageFinished(def, shadowOf(def).getLastLoadedUrl());
        String js = shadowOf(def).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("render(0,'fox',"));
        // Definitions keep their order: the "small wild animal" sense comes before the "puzzle"
        // one.
        assertTrue(js.indexOf("small wild animal") < js.indexOf("puzzle"));

        Object bridge = shadowOf(def).getJavascriptInterface("App");
        bridge.getClass().getMethod("callNative", String.class).invoke(bridge,
                "native://=" + URLEncoder.encode("{\"method\":\"definition\",\"params\":{\"word\":\"Zebra\"}}", "UTF-8"));
        // The lookup's result is posted to the main looper, so idling it runs the evaluation
        // before the script is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A word missing from the database still renders, with an empty list of definitions.
        assertTrue(shadowOf(def).getLastEvaluatedJavascript().contains("render(0,'zebra',[])"));
        // a word with an apostrophe stays inside the quoted argument
        bridge.getClass().getMethod("callNative", String.class).invoke(bridge,
                "native://=" + URLEncoder.encode("{\"method\":\"definition\",\"params\":{\"word\":\"Don't\"}}", "UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
        String quoted = shadowOf(def).getLastEvaluatedJavascript();
        // The apostrophe is escaped with a backslash, e.g. Don't becomes 'don\'t', so it cannot
        // close the quoted JavaScript argument.
        assertTrue(quoted, quoted.startsWith("render(0,'don\\'t',"));
    }
}
