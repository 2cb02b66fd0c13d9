/*
 * Tests read-aloud and its settings, with Robolectric's TextToSpeech shadow replaced by a subclass
 * that reports two available languages. The test starts the shared app, registers for TtsEvents,
 * and creates the engine through TtsManager on a bare activity; it then fires the engine's init
 * callback by hand. speakPage must send one utterance per sentence, evaluate a highlight script on
 * the page and end with a FINISHED event. Then the settings fragment is attached to the same
 * activity: picking the last language sets French on the engine, and the speed increment button
 * raises the rate stored in the Accessibility object.
 */
package com.talmelin.core.managers.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.talmelin.core.R;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.engines.reader.events.TtsEvent;
import com.talmelin.core.ui.tts.TtsSettingsFragment;
import com.talmelin.core.managers.userinputs.UserInputsJobsTest;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Read aloud: the page's text is spoken sentence by sentence, each marked while spoken; settings change language and speed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsJobsTest.EngineWithLanguages.class)
public class TtsJobsTest {
    /** Robolectric's engine lists no languages; this one has the two it is told are available. */
    @Implements(TextToSpeech.class)
    public static class EngineWithLanguages extends ShadowTextToSpeech {
        /**
         * Returns the same two locales on every call, whatever else the shadow has been told.
         */
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return Set.of(Locale.FRANCE, Locale.UK);
        }
    }

    /**
     * Records actions in arrival order, so the last element is the most recent event.
     */
    private final List<TtsEvent.Action> events = new ArrayList<>();

    @Subscribe
    public void onEvent(TtsEvent e) {
        events.add(e.getAction());
    }

    @org.junit.After
    public void tearDown() {
        // Closes the harness that UserInputsJobsTest.startApp keeps in a static field.
        UserInputsJobsTest.h.close();
    }

    @Test
    public void pageIsSpokenSentenceBySentenceAndSettingsApply() throws Exception {
        UserInputsJobsTest.startApp();
        EventsManager.getEventBus().register(this);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView page = new WebView(a);
        TtsManager tts = TtsManager.getInstance();
        // The listener does nothing; the test drives initialization itself through the shadow.
        tts.initEngine(a, (TextToSpeech.OnInitListener) status -> {});
        // Shadow.extract gives the shadow of the engine that initEngine just created, so the
        // spoken text and language can be read from it.
        ShadowTextToSpeech engine = (ShadowTextToSpeech) org.robolectric.shadow.api.Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reports success as a real engine would once ready.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        tts.setWebView(page);
        tts.speakPage("The quick brown fox jumps. It lands on the lazy dog.");
        // The text is split after each sentence's period and the space between is dropped, giving
        // two utterances.
        assertEquals(List.of("The quick brown fox jumps.", "It lands on the lazy dog."), engine.getSpokenTextList());
        // The highlight script is posted to the main looper, so idling it runs the evaluation
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("ttsHighlight"));
        assertEquals(TtsEvent.Action.FINISHED, events.get(events.size() - 1));
        tts.stop();
        assertTrue(engine.isStopped());

        // Registering both locales makes the shadow's isLanguageAvailable accept them when a
        // language is set.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        TtsSettingsFragment settings = new TtsSettingsFragment();
        // commitNow attaches the fragment at once, so its views can be found on the activity right
        // after.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        Accessibility accessibility = new Accessibility();
        // With the ACCESSIBILITY origin, setting changes are written into this Accessibility
        // object, which the rate check at the end reads.
        settings.setOrigin(TtsSettingsFragment.Origin.ACCESSIBILITY, accessibility);
        settings.init();
        Spinner languages = a.findViewById(R.id.tts_languages);
        assertTrue(((android.widget.ImageButton) a.findViewById(R.id.tts_speed_decrement)).getDrawable() != null && ((android.widget.ImageButton) a.findViewById(R.id.tts_speed_increment)).getDrawable() != null);
        // The assertion below expects the last spinner entry to be French.
        languages.setSelection(languages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());
        // The rate is read through AccessibilityManager before the click so the increase can be
        // compared.
        float before = com.talmelin.core.managers.AccessibilityManager.getInstance().getSpeechRate(accessibility);
        a.findViewById(R.id.tts_speed_increment).performClick();
        assertTrue(accessibility.getSpeechRate() > before);
    }
}
