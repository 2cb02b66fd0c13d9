/*
 * Text-to-speech settings panel: a seek bar with step buttons sets the speech rate, and a spinner
 * picks the voice language. The calls must come in order. onCreateView finds the views and
 * registers on the event bus, setOrigin picks the Accessibility record, and init fills the seek
 * bar and spinner from it. Each change goes to TtsManager, is saved through AccessibilityManager
 * and is posted as a TtsSettingsUpdateEvent. A PLAYER instance mirrors events posted by an
 * ACCESSIBILITY instance, which keeps two open panels in step.
 */
package com.talmelin.core.ui.tts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.tts.TtsManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TtsSettingsFragment extends Fragment
{
    /**
     * The origin decides which Accessibility is edited, which header views show, how a rate change
     * is previewed and which events are mirrored.
     */
    public enum Origin
    {
        NONE,
        PLAYER,
        ACCESSIBILITY
    }

    private TextView titleView;
    private View separatorView;
    private TextView messageView;

    private ImageButton speedDecrementButton;
    private ImageButton speedIncrementButton;
    private SeekBar speedSeekBar;

    /**
     * Starts true so that the first onItemSelected, which the spinner fires after init sets its
     * adapter and selection, is swallowed. onEvent sets it again before a programmatic selection,
     * and each true value swallows exactly one callback.
     */
    private boolean ignoreLanguageSelection = true;
    private Spinner languageSpinner;

    private Accessibility accessibility;
    /**
     * Only speed changes set this, and each onCreateView clears it, so a language change alone
     * leaves it false.
     */
    private boolean dataModified;

    private Origin origin = Origin.NONE;

    /**
     * Ten seek bar units make a speech rate change of 0.1, because progress is the rate times 100.
     */
    private static int speedStep = 10;

    public void init( )
    {
        ColorUtils.setSeekBarColor( this.speedSeekBar, ConfigManager.getInstance( ).getConfigApp( ).theme
                .getTheme( ).primaryColor.getValue( ) );

        // The int cast truncates the rate times 100 toward zero, so a rate of 1.5 shows as
        // progress 150.
        this.speedSeekBar.setProgress( (int)( AccessibilityManager.getInstance( )
                .getSpeechRate( accessibility ) * 100 ) );

        Locale appLocale = ApplicationUtils.toLocale(AccessibilityManager.getInstance().getLanguage( accessibility ) );
        ArrayList<Locale> availableLanguages = TtsManager.getInstance( ).getAvailableLanguages( );

        ArrayList<TtsLanguageItem> items = new ArrayList<>( );
        for( Locale freeLanguage : availableLanguages )
            items.add( new TtsLanguageItem( freeLanguage ) );

        // Sorted by display name, ignoring case, so the spinner lists languages alphabetically in
        // the device's language.
        Collections.sort( items, ( o1, o2 ) -> TtsSettingsFragment.compareLanguageItems( o1, o2 ) );

        ArrayAdapter<TtsLanguageItem> adapter = new ArrayAdapter<>( this.getActivity(),
                android.R.layout.simple_spinner_item, items.toArray( new TtsLanguageItem[ items.size( ) ] ) );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        this.languageSpinner.setAdapter( adapter );
        // The selection is set before the listener is attached, and the spinner's later selection
        // callback is the one ignoreLanguageSelection swallows.
        this.languageSpinner.setSelection( this.getLanguagePosition( appLocale ) );
        this.languageSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener( )
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                if( ignoreLanguageSelection )
                    ignoreLanguageSelection = false;
                else
                {
                    Locale language = ( (TtsLanguageItem)parent.getItemAtPosition( position ) ).getLocale( );
                    TtsManager.getInstance( ).setLanguage( language );
                    // The language is stored as Locale.toString, such as fr_FR, and the posted
                    // event carries only the locale, with a null speech rate.
                    accessibility.setLanguage( language.toString( ) );
                    AccessibilityManager.getInstance( ).setBookAccessibility( accessibility );
                    EventsManager.getEventBus( ).post( new TtsSettingsUpdateEvent( origin, null, language ) );
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {
            }
        } );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
        Log.d( "TtsFragment", getId( ) + "onCreateView" );

        // EventBus rejects a second registration of the same subscriber, and onCreateView can run
        // again for the same fragment.
        if( !EventsManager.getEventBus( ).isRegistered( this ) )
            EventsManager.getEventBus( ).register( this );

        View view = inflater.inflate( R.layout.tts_settings_fragment, container, false );
        this.dataModified = false;

        this.titleView = (TextView)view.findViewById( R.id.tts_title );
        this.separatorView = view.findViewById( R.id.tts_separator );
        this.messageView = (TextView)view.findViewById( R.id.tts_msg );

        this.speedDecrementButton = view.findViewById( R.id.tts_speed_decrement );
        this.speedIncrementButton = view.findViewById( R.id.tts_speed_increment );
        this.speedSeekBar = view.findViewById( R.id.tts_speed_seekbar );

        this.languageSpinner = (Spinner)view.findViewById( R.id.tts_languages );

        this.speedSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener( )
        {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar )
            {
            }

            // The rate is applied only when a drag ends, so sliding does not save or post an event
            // for every intermediate value.
            @Override
            public void onStopTrackingTouch( SeekBar seekBar )
            {
                applySpeechRate( );
            }
        } );

        this.speedDecrementButton.setOnClickListener( this::onSpeedDecrementClick );
        this.speedIncrementButton.setOnClickListener( this::onSpeedIncrementClick );

        LocalizationManager.getInstance( ).localizeView( view );

        return view;
    }

    @Override
    public void onDestroyView( )
    {
        super.onDestroyView( );
        // This undoes the registration made in onCreateView, so no events reach the fragment while
        // it has no views.
        EventsManager.getEventBus( ).unregister( this );
        Log.d( "TtsFragment", getId( ) + " onAttach" );
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( TtsSettingsUpdateEvent event )
    {
        // Only a PLAYER panel reacts, and only to ACCESSIBILITY events, which also drops the
        // events the player panel posts itself.
        if( event.getOrigin( ) == Origin.ACCESSIBILITY && this.origin == Origin.PLAYER )
        {
            if( event.getSpeechRate( ) != null )
            {
                this.speedSeekBar.setProgress( (int)( event.getSpeechRate( ) * 100 ) );
                TtsManager.getInstance( ).setSpeechRate( event.getSpeechRate( ) );
                // For a non-FREE origin that is speaking, the rate change is wrapped in the same
                // pause and resume pair that applySpeechRate uses for PLAYER.
                if( TtsManager.getInstance( ).getOrigin( ) != TtsManager.Origin.FREE
                        && TtsManager.getInstance( ).isSpeaking( ) )
                {
                    TtsManager.getInstance( ).pause( );
                    TtsManager.getInstance( ).resume( );
                }
            }
            if( event.getLocale( ) != null )
            {
                int position = this.getLanguagePosition( event.getLocale( ) );
                // The flag is set only when the position actually changes, because an unchanged
                // selection fires no callback. With the flag set, the listener neither saves nor
                // reposts the language.
                if( position >= 0 && position != this.languageSpinner.getSelectedItemPosition( ) )
                {
                    this.ignoreLanguageSelection = true;
                    this.languageSpinner.setSelection( position );
                }
            }
        }
    }

    /**
     * Call after onCreateView, since PLAYER hides views found there, and before init, which reads
     * accessibility. PLAYER ignores the argument and loads the record for ReaderEngine's sharing
     * id, and NONE leaves the field unchanged.
     */
    public void setOrigin( Origin origin, Accessibility accessibility )
    {
        this.origin = origin;

        switch( origin )
        {
            case PLAYER:
                String sharingId = ReaderEngine.getInstance( ).getSharingId( );
                this.accessibility = AccessibilityManager.getInstance( ).getBookAccessibility( sharingId );
                this.titleView.setVisibility( View.GONE );
                this.separatorView.setVisibility( View.GONE );
                this.messageView.setVisibility( View.GONE );
                break;

            case ACCESSIBILITY:
                this.accessibility = accessibility;
                break;

            default:
                break;
        }
    }

    private void onSpeedIncrementClick( View view )
    {
        // SeekBar clamps setProgress to its range, so repeated clicks stop at the ends, and the
        // rate is applied at once.
        this.speedSeekBar.setProgress( this.speedSeekBar.getProgress( ) + speedStep );
        this.applySpeechRate( );
    }

    private void onSpeedDecrementClick( View view )
    {
        this.speedSeekBar.setProgress( this.speedSeekBar.getProgress( ) - speedStep );
        this.applySpeechRate( );
    }

    private void applySpeechRate( )
    {
        this.markDataModified( );
        // This reverses the scaling in init: progress 110 becomes a rate of 1.1f.
        float speed = (float)this.speedSeekBar.getProgress( ) / 100f;
        TtsManager.getInstance( ).setSpeechRate( speed );
        this.accessibility.setSpeechRate( speed );
        AccessibilityManager.getInstance( ).setBookAccessibility( this.accessibility );

        if( this.origin == Origin.PLAYER )
        {
            if( TtsManager.getInstance( ).isSpeaking( ) )
            {
                TtsManager.getInstance( ).pause( );
                TtsManager.getInstance( ).resume( );
            }
        }
        else if( this.origin == Origin.ACCESSIBILITY )
        {
            // In settings, a localized sample sentence is spoken as a preview, but only when
            // nothing is speaking or paused.
            if( !TtsManager.getInstance( ).isSpeaking( ) && !TtsManager.getInstance( ).isPausing( ) )
                TtsManager.getInstance( ).speakFree( LocalizationManager.getInstance( )
                        .translateString( "GT_VOCAL_SYNTHESIS_AUDIO_TEST_TEXT" ) );
        }

        // A PLAYER panel acts on this event only when this panel's origin is ACCESSIBILITY.
        EventsManager.getEventBus( ).post( new TtsSettingsUpdateEvent( this.origin, speed, null ) );
    }

    /**
     * Searches the adapter set in init one item at a time using Locale.equals, and returns -1 when
     * the locale is not listed.
     */
    private int getLanguagePosition( Locale locale )
    {
        int languagePosition = -1;

        SpinnerAdapter adapter = this.languageSpinner.getAdapter( );
        for( int i = 0; i < adapter.getCount( ); i++ )
        {
            if( ( (TtsLanguageItem)adapter.getItem( i ) ).getLocale( ).equals( locale ) )
            {
                languagePosition = i;
                break;
            }
        }
        return languagePosition;
    }

    private static int compareLanguageItems( TtsLanguageItem o1, TtsLanguageItem o2 )
    {
        return o1.toString( ).compareToIgnoreCase( o2.toString( ) );
    }

    private void markDataModified( )
    {
        this.dataModified = true;
    }

    public boolean hasDataModified( )
    {
        return this.dataModified;
    }
}
