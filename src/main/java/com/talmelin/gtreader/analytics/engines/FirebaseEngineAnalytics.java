/*
 * Forwards the app's analytics callbacks to Firebase. Login and logout become Firebase Analytics
 * events and set or clear the user id on both Firebase Analytics and Crashlytics. Opening and
 * closing books and pages, and the screen turning on or off, only update Crashlytics custom keys
 * so crash reports carry that context, and many of the other callbacks do nothing. Apart from the
 * constructor, only onLogin and onLogout check isInitialized before using the analytics instance.
 * The Crashlytics calls fetch FirebaseCrashlytics.getInstance() each time and keep no state in
 * this class.
 */
package com.talmelin.gtreader.analytics.engines;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talmelin.core.analytics.AnalyticsEngine;
import com.talmelin.core.analytics.IAnalyticsEngine;
import com.talmelin.core.analytics.events.AnalyticsEventCloseBook;
import com.talmelin.core.analytics.events.AnalyticsEventCloseExercise;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.analytics.events.AnalyticsEventOpenBook;
import com.talmelin.core.analytics.events.AnalyticsEventOpenExercise;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseEngineAnalytics extends AnalyticsEngine implements IAnalyticsEngine
{
    private static final String TAG = "FirebaseAnalytics";

    /**
     * Set once in the constructor; isInitialized reports whether it is non-null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseEngineAnalytics( Context context )
    {
        super( TAG );
        
        mFirebaseAnalytics = FirebaseAnalytics.getInstance( context );
        // Starts with an empty user id, the same value onLogout sets, until onLogin supplies a
        // real one.
        if ( isInitialized() )
            mFirebaseAnalytics.setUserId( "" );
    }

    @Override
    public boolean isInitialized()
    {
        return mFirebaseAnalytics != null;
    }

    @Override
    public void onClose() {}

    @Override
    public void onScreenOn()
    {
        try
        {
            // ZZZZZ gives the zone offset with a colon, such as +01:00, after a date and time
            // joined by a literal T.
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZZZZZ" );
            FirebaseCrashlytics.getInstance().setCustomKey( "screenOn", format.format( new Date() ) );
        }
        catch ( Exception e )
        {
            // If formatting or setting the key throws, the exception message goes under the same
            // key, so the key still changes when the event happens.
            FirebaseCrashlytics.getInstance().setCustomKey( "screenOn", e.getMessage() );
        }
    }

    @Override
    public void onScreenOff()
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZZZZZ" );
            FirebaseCrashlytics.getInstance().setCustomKey( "screenOff", format.format( new Date() ) );
        }
        catch ( Exception e )
        {
            FirebaseCrashlytics.getInstance().setCustomKey( "screenOff", e.getMessage() );
        }
    }

    @Override
    public void onLogin( LoginEvent login )
    {
        if ( !isInitialized() )
            return;

        Bundle bundle = new Bundle();
        // The user id is set before the event is logged so the login event is tied to the new
        // user.
        mFirebaseAnalytics.setUserId( login.getUserId() );
        mFirebaseAnalytics.logEvent( "login", bundle );

        FirebaseCrashlytics.getInstance().setUserId( login.getUserId() );
    }

    @Override
    public void onLogout( LogoutEvent logout )
    {
        if ( !isInitialized() )
            return;

        Bundle bundle = new Bundle();
        // Logged before the id is cleared so the logout event is still tied to the departing user.
        mFirebaseAnalytics.logEvent( "logout", bundle );
        mFirebaseAnalytics.setUserId( "" );

        FirebaseCrashlytics.getInstance().setUserId( "" );
    }

    @Override
    public void onListen( AnalyticsEventListen listen ) {}

    @Override
    public void onOpenBook( AnalyticsEventOpenBook openBook )
    {
        // An assignment takes precedence: when both are set only assignmentId is written, and when
        // neither is set no key changes.
        if ( openBook.assignment != null )
            FirebaseCrashlytics.getInstance().setCustomKey( "assignmentId", openBook.assignment.getId() );
        else if ( openBook.book != null )
            FirebaseCrashlytics.getInstance().setCustomKey( "bookId", openBook.book.getId() );
    }

    @Override
    public void onOpenExercise( AnalyticsEventOpenExercise openExercise ) {}

    @Override
    public void onCloseBook( AnalyticsEventCloseBook closeBook )
    {
        // Only bookId is cleared here; an assignmentId written by onOpenBook keeps its value.
        FirebaseCrashlytics.getInstance().setCustomKey( "bookId", "" );
    }

    @Override
    public void onCloseExercise( AnalyticsEventCloseExercise closeExercise ) {}

    @Override
    public void onOpenPage( AnalyticsEventOpenPage openPage )
    {
        // onClosePage sets this key back to empty, so a crash report shows the page open at the
        // time or an empty value between pages.
        FirebaseCrashlytics.getInstance().setCustomKey( "pageId", openPage.pageId );
    }

    @Override
    public void onClosePage( AnalyticsEventClosePage closePage )
    {
        FirebaseCrashlytics.getInstance().setCustomKey( "pageId", "" );
    }

    @Override
    public void onSearch( AnalyticsEventSearch search ) {}

    @Override
    public void onUserInput( AnalyticsEventUserInput userInput ) {}

    @Override
    public void onCloseCurrentBook() {}

    @Override
    public void onCloseCurrentExercise( AnalyticsEventCloseExercise closeExercise ) {}

    @Override
    public void onCloseCurrentPage() {}

    @Override
    public void log( String message )
    {
        // Crashlytics keeps this text as a breadcrumb and attaches it to the next crash or
        // recorded exception report.
        FirebaseCrashlytics.getInstance().log( message );
    }

    @Override
    public void recordException( Exception e )
    {
        // Reported to Crashlytics as a non-fatal issue.
        FirebaseCrashlytics.getInstance().recordException( e );
    }
}
