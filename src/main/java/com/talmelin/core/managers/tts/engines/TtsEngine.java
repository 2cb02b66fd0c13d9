/*
 * Defines what TtsManager forwards to a speech engine: lifecycle, languages, pitch and rate, and
 * speak, pause, resume and stop.
 */
package com.talmelin.core.managers.tts.engines;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Interactions with a TTS engine.
 */
public interface TtsEngine
{
	void destroy();
	ArrayList<Locale> getAvailableLanguages();
	Locale getLanguage();
	void init(Object ... params);
	boolean isSpeaking();
	void pause();
	void resume();
	boolean setLanguage(Locale language);
	boolean setPitch(float pitch);
	boolean setSpeechRate(float speechRate);
	void speak(String text);
	void stop();
}
