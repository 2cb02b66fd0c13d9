package com.talmelin.core.ui.tts;

import java.util.Locale;

/**
 * Spinner entry wrapping a Locale; ArrayAdapter shows toString(), so the label is the locale's
 * display name in the device's default language.
 */
public class TtsLanguageItem
{
    /**********
     * Fields *
     **********/
    //region Fields

    private final Locale locale;

    //endregion

    /***************
     * Constructor *
     ***************/
    //region Constructor

    public TtsLanguageItem( final Locale pLocale )
    {
        this.locale = pLocale;
    }

    //endregion

    /******************
     * Public Methods *
     ******************/
    //region Public Methods

    public Locale getLocale( )
    {
        return this.locale;
    }

    /**
     * Also the sort key used by the settings fragment.
     */
    @Override
    public String toString( )
    {
        return this.locale.getDisplayName( );
    }

    //endregion
}
