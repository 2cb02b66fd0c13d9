/*
 * Adapts the Android TextToSpeech service to TtsEngine and reports progress on the shared event
 * bus. When the highlighter config flag is on and the origin is not FREE, speak passes the decoded
 * text to TtsTokenizer and queues each token as its own utterance, with the token id as the
 * utterance id. The progress listener then shows and hides the matching highlight and posts token
 * and finish events. Otherwise the whole text is spoken as one utterance. pause stops playback and
 * records the current token id so resume can queue again from that token.
 */
package com.talmelin.core.managers.tts.engines;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import com.talmelin.core.engines.reader.events.TtsEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.tts.TtsManager;
import com.talmelin.core.managers.tts.TtsTokenizer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class TtsEngineTextToSpeech implements TtsEngine, TextToSpeech.OnInitListener
{
	/**
	 * Static, so every instance shares it. init replaces it, destroy sets it to null, and while it
	 * is null the methods return early or report nothing.
	 */
	static private TextToSpeech tts;

	/**
	 * Token to restart from. speak sets it to the first token, pause to the token being
	 * highlighted, and stop clears it; resume does nothing while it is null.
	 */
	private String resumeTokenId;
	/**
	 * The caller's listener, which receives the init status before the progress listener is
	 * attached.
	 */
	private TextToSpeech.OnInitListener initListener;

	public void destroy()
	{
		try
		{
			if (tts != null)
			{
				// stop comes before shutdown so any current speech ends; exceptions are logged,
				// not rethrown.
				tts.stop();
				tts.shutdown();
                tts = null;
            }
        }
        catch (Exception e)
        {
            Log.e("TtsEngineTextToSpeech", e.getMessage());
        }
    }

    public ArrayList<Locale> getAvailableLanguages()
    {
        ArrayList<Locale> localesResult = new ArrayList<>();
        if (tts != null)
        {
            // Get list from TTS engine
            Set<Locale> localesTts = tts.getAvailableLanguages();

            // Filter and convert
            for (Locale locale : localesTts)
            {
                // Keeps only locales the engine reports as usable at the language, country or
                // variant level. When tts is null the result is an empty list, not null.
                int result = tts.isLanguageAvailable(locale);
                if(result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
                    localesResult.add(locale);
            }
        }
        return localesResult;
    }

    public Locale getLanguage()
    {
    	if (tts == null)
    		return null;

        // Uses the selected voice and falls back to the default voice.
        Voice voice = tts.getVoice();
        if (voice == null)
        	voice = tts.getDefaultVoice();
        
        return (voice != null) ? voice.getLocale() : null;
    }
    
    public void init(Object ... params)
    {
        // params must be Context then OnInitListener, in that order. The TextToSpeech constructor
        // finishes setting up asynchronously and then calls onInit.
        initListener = (TextToSpeech.OnInitListener) params[1];
        tts = new TextToSpeech((Context) params[0], this);
    }

    public boolean isSpeaking()
    {
        if (tts == null)
        	return false;
    	else
    		return tts.isSpeaking();
    }
    
    @SuppressWarnings("deprecation")
    public void onInit(int status)
    {
        if (initListener != null)
        {
            // The caller's listener runs first, even when status reports failure, so it can set
            // the language.
            initListener.onInit(status);
        }

        // Check engine
        if (status == TextToSpeech.SUCCESS)
        {
            // Hook onUtteranceProgress if good engine
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
            {
                @Override
                public void onDone(String utteranceId)
                {
                    Log.d("TTS", "onDone:" + utteranceId);

                    // Mask highlight
                    if(ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE)
                        TtsTokenizer.getInstance().hideHighlight(utteranceId);

                    // Send event
                    EventsManager.getEventBus().post(new TtsEvent(TtsEvent.Action.TOKEN_FINISHED, utteranceId));

                    // Last sentence?
                    boolean tokenized = ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE;
                    if (!tokenized || TtsTokenizer.getInstance().isLastText(utteranceId))
                        EventsManager.getEventBus().post(new TtsEvent(TtsEvent.Action.FINISHED));
                }

                @Override
                public void onError(String utteranceId)
                {
                    Log.d("TTS", "onError:" + utteranceId);

                    // Mask highlight
                    if(ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE)
                        TtsTokenizer.getInstance().hideHighlight(utteranceId);

                    // Send event
                    EventsManager.getEventBus().post(new TtsEvent(TtsEvent.Action.ERROR, utteranceId));
                }

                @Override
                public void onStart(String utteranceId)
                {
                    Log.d("TTS", "onStart:" + utteranceId);

                    // Show highlight
                    if(ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE)
                        TtsTokenizer.getInstance().showHighlight(utteranceId);

                    // Send event
                    EventsManager.getEventBus().post(new TtsEvent(TtsEvent.Action.TOKEN_STARTED, utteranceId));
                }
            });
        }
    }
    
    public void pause()
    {
        if (tts == null)
            return;

        // Compat < API 21
        tts.stop();

        // Save id to resume at the right place
        if(ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE)
            resumeTokenId = TtsTokenizer.getInstance().stop();
    }

    public void resume()
    {
        Log.d("TtsEngineTextToSpeech", "Resume " + resumeTokenId);
        // Check engine
        if (tts == null || resumeTokenId == null)
            return;

        // API 21 and above
        if (Build.VERSION.SDK_INT >= 21)
        {
            // Resume ?
            if(ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE)
            {
                // Begin new
                ArrayList<TtsTokenizer.TextToken> tokens = TtsTokenizer.getInstance().getTokens();
                // Using the id as a list index relies on TtsTokenizer numbering tokens 0, 1, 2 in
                // list order. Example: with tokens 0 to 5 and a pause at "3", tokens 3, 4 and 5
                // are queued, and 3 flushes the old queue.
                int start = Integer.parseInt(resumeTokenId);
                for (int i = start; i < tokens.size(); i++)
                {
                    TtsTokenizer.TextToken token = tokens.get(i);
                    tts.speak(token.getFilteredText(), i == start ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, token.getId());
                }
            }
        }
    }
    @SuppressWarnings("deprecation")
    public boolean setLanguage(Locale language)
    {
        if (tts == null)
        	return false;
        else
        {
	        int result = tts.setLanguage(language);
	        // The result code only decides whether to log. The method returns true whenever tts
	        // exists, and TtsManager stores that as its ready flag.
	        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED)
	        	Log.i("TtsEngineTextToSpeech", "setLanguage " + language.getDisplayLanguage() + " OK");
	        return true;
        }
    }

    public boolean setPitch(float pitch)
    {
        if (tts == null)
        	return false;
        else
        {
	        tts.setPitch(pitch);
	        return true;
        }
    }
    
    public boolean setSpeechRate(float speechRate)
    {
        if (tts == null)
        	return false;
        else
        {
            // Doubles the incoming rate, so 0.5 becomes 1.0, the engine's normal rate, and 1.0
            // becomes 2.0.
            float multipliedSpeechRate = speechRate * 2;
            tts.setSpeechRate(multipliedSpeechRate);
	        return true;
        }
    }
    
    @SuppressWarnings("deprecation")
	public void speak(String text)
    {
    	// Check engine
        if (tts == null)
        	return;
        // Decode url
        try
        {
            // Decoding turns %XX sequences into characters and '+' into spaces; if decoding
            // throws, the text is spoken unchanged.
            text = URLDecoder.decode(text, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Log.d("TtsEngineTextToSpeech", "Speak: " + text);

        // API 21 and above
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            if(ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE)
            {
                // Tokenize...
                TtsTokenizer.getInstance().start(text);

                // Speak with tokens
                ArrayList<TtsTokenizer.TextToken> tokens = TtsTokenizer.getInstance().getTokens();
                int count = 0;
                for (TtsTokenizer.TextToken token : tokens)
                {
                    // The first token uses QUEUE_FLUSH to drop anything still queued, and later
                    // tokens append. Each token id becomes the utterance id the progress listener
                    // receives.
                    tts.speak(token.getFilteredText(), count == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, token.getId());
                    count++;
                }

                // Prepare
                resumeTokenId = tokens.size() > 0 ? tokens.get(0).getId() : null;
                EventsManager.getEventBus().post(new TtsEvent(TtsEvent.Action.STARTED));
            }
            else
            {
                // Single sentence
                int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
                if (result == TextToSpeech.ERROR)
                    Log.e("TTS", "Error in converting Text to Speech!");
                EventsManager.getEventBus().post(new TtsEvent(TtsEvent.Action.STARTED));
            }
        }
        else // API 20 and below
        {
            // Single sentence
            HashMap<String, String> map = new HashMap<>();
            // On older APIs the utterance id goes in the params map, using this object's hash
            // code; this path posts no STARTED event.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + this.hashCode());
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
        }
    }

	public void stop()
	{
		if (tts == null)
			return;
		// Compat < API 21
		tts.stop();

		// Mask highlight
        if(ConfigManager.getInstance().getInternalConfig().activeTtsHighlighter && TtsManager.getInstance().getOrigin() != TtsManager.Origin.FREE)
        {
            // Hides the highlight. Clearing resumeTokenId makes resume do nothing until speak runs
            // again.
            TtsTokenizer.getInstance().stop();
            resumeTokenId = null;
        }
	}
}
