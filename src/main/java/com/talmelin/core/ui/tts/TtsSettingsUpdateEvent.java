/*
 * Immutable bus message from a TtsSettingsFragment that names the sending panel's origin. The
 * fragment sets only one of speechRate or locale and leaves the other null, which is why
 * speechRate is a boxed Float.
 */
package com.talmelin.core.ui.tts;

import java.util.Locale;

public class TtsSettingsUpdateEvent
{
    private final TtsSettingsFragment.Origin origin;
    private final Float speechRate;
    private final Locale locale;

    public TtsSettingsUpdateEvent( final TtsSettingsFragment.Origin pOrigin,
            final Float pSpeechRate, final Locale pLocale )
    {
        this.origin = pOrigin;
        this.speechRate = pSpeechRate;
        this.locale = pLocale;
    }

    public Locale getLocale( )
    {
        return this.locale;
    }

    public TtsSettingsFragment.Origin getOrigin( )
    {
        return this.origin;
    }

    public Float getSpeechRate( )
    {
        return this.speechRate;
    }
}
