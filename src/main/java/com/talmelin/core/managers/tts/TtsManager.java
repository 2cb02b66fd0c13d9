/*
 * Keeps one shared TtsManager that sits in front of a pluggable TtsEngine and holds the reader
 * WebView used for highlighting. Callers set an engine, start it, then speak. Each speak call
 * stores an Origin and a page start offset, and the engine and tokenizer read these back through
 * getInstance. The ready and pausing flags guard and report playback state, and calls that use the
 * engine do nothing, or return null or false, while no engine is set.
 */
package com.talmelin.core.managers.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.tts.engines.TtsEngine;
import com.talmelin.core.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TtsManager
{
	static private TtsManager instance = new TtsManager();

	private TtsEngine engine;
	/**
	 * Set true by initEngine, then replaced by the result of setLanguage; speak does nothing while
	 * it is false.
	 */
	private boolean ready;
	private boolean pausing;
	/**
	 * Character offset of the spoken text within the page; ShowHighlightTask adds it to token
	 * positions. It is 0 for free and page speech.
	 */
	private int start;
	private Origin origin;

	private WebView webView;

	/**
	 * Runs as the engine's init callback. The status argument is not read; the language comes from
	 * LocalizationManager.
	 */
	private void applyCurrentLanguage(int state)
	{
		LocalizationManager localizationManager = LocalizationManager.getInstance();
		String currentLanguage = localizationManager.getCurrentLanguage();
		Locale locale = ApplicationUtils.toLocale(currentLanguage);
		setLanguage(locale);
	}

	static public TtsManager getInstance()
	{
		return instance;
	}

	public void destroy()
	{
		if(engine != null)
			engine.destroy();
	}

	public ArrayList<Locale> getAvailableLanguages()
	{
		return engine != null ? engine.getAvailableLanguages() : null;
	}

	public WebView getWebView()
	{
		return webView;
	}

	public TtsEngine getEngine()
	{
		return engine;
	}

	public Locale getLanguage()
	{
		return engine != null ? engine.getLanguage() : null;
	}

	public Origin getOrigin()
	{
		return origin;
	}

	public int getStart()
	{
		return start;
	}

	public void initEngine(Object ... params)
	{
		if(engine != null)
		{
			// ready becomes true before the engine's asynchronous init finishes; the init callback
			// later sets it again through setLanguage.
			engine.init(params);
			ready = true;
			pausing = false;
		}
	}

	public boolean isPausing()
	{
		return engine == null || !ready ? false : pausing;
	}

	public boolean isSpeaking()
	{
		return engine == null || !ready ? false : engine.isSpeaking();
	}

	public void pause()
	{
		if(engine == null)
			return;

		engine.pause();
		pausing = true;
	}

	public void resume()
	{
		if(engine == null)
			return;

		engine.resume();
		pausing = false;
	}

	public void setWebView(WebView webView)
	{
		this.webView = webView;
	}

	public void setEngine(TtsEngine engine)
	{
		this.engine = engine;
	}

	public void setLanguage(Locale locale)
	{
		if(engine != null)
			ready = engine.setLanguage(locale);
	}

	public void setSpeechRate(float speechRate)
	{
		if(engine != null)
			engine.setSpeechRate(speechRate);
	}

	public void speak(String text, Origin origin, int currentPageBeginIndex)
	{
		if ((engine == null) || !ready) return;
		// origin must be stored before engine.speak, because the engine reads it to choose between
		// tokenized and single-utterance playback.
		this.origin = origin;
		this.start = currentPageBeginIndex;
		engine.speak(text);
	}

	public void speakFree(String text)
	{
		this.speak(text, Origin.FREE, 0);
	}

	public void speakPage(String text)
	{
		this.speak(text, Origin.PAGE, 0);
	}

	public void speakSelection(String text, int currentPageBeginIndex)
	{
		this.speak(text, Origin.SELECTION, currentPageBeginIndex);
	}

	public void stop()
	{
		if(engine == null)
			return;

		// engine.stop runs before origin becomes NONE, so the engine still sees the origin of the
		// speech being stopped.
		engine.stop();
		pausing = false;
		origin = Origin.NONE;
	}
	
	public enum Origin
	{
		NONE,
		FREE,
		SELECTION,
		PAGE
	}

	public void setEngine(Context context, TtsEngine engine)
	{
		this.engine = engine;
		// Passes the context and then the listener, the order in which TtsEngineTextToSpeech.init
		// reads its params.
		this.initEngine(context, (TextToSpeech.OnInitListener) state -> applyCurrentLanguage(state));
	}
}
