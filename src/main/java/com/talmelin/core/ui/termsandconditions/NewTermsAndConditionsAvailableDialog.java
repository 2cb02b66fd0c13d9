/*
 * Dialog that asks the user to accept or refuse updated terms and conditions, and reports the
 * choice through one listener. onCreateDialog inflates and localizes a custom layout, colors the
 * see_tc text with the theme's primary color, and wires three clicks. Accept and refuse each
 * dismiss the dialog and then call onValidation with true or false. see_tc passes the activity to
 * TermsAndConditionsManager and leaves the dialog open. With no listener set, the choice is
 * dropped.
 */
package com.talmelin.core.ui.termsandconditions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.ui.widgets.GtUI.GtTextView;

public class NewTermsAndConditionsAvailableDialog extends DialogFragment
{
    /**********
     * Events *
     **********/
    //region Events

    public interface INewTCValidationListener
    {
        /**
         * Gets true after accept and false after refuse, one call per click, and only when a
         * listener is set.
         */
        void onValidation( final boolean pWasAccepted );
    }

    //endregion

    /**********
     * Fields *
     **********/
    //region Fields

    private INewTCValidationListener listener;

    //endregion

    /****************
     * Private Methods *
     ****************/
    //region Private Methods

    private void onAcceptClick( View view )
    {
        // The dialog is dismissed before the listener is told, so the callback runs after
        // dismissal has been requested.
        this.dismiss();
        if( this.listener != null )
            this.listener.onValidation( true );
    }
    private void onRefuseClick( View view )
    {
        this.dismiss();
        if( this.listener != null )
            this.listener.onValidation( false );
    }

    private void onSeeTermsClick( View view )
    {
        // The dialog stays open, so the user can still accept or refuse after viewing the terms.
        TermsAndConditionsManager.displayTermsAndConditions( this.getActivity( ) );
    }

    //endregion

    /********************
     * DialogFragment Methods *
     ********************/
    //region DialogFragment Methods

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this.getActivity( ) );

        LayoutInflater inflater = this.getActivity( ).getLayoutInflater( );

        View dialogView = inflater.inflate( R.layout.new_tc_available_dialog, null );
        // Localization runs before see_tc is read, so the span below wraps the translated text
        // rather than the layout's raw text.
        LocalizationManager.getInstance( ).localizeView( dialogView );

        GtTextView see_tc = ( GtTextView )dialogView.findViewById( R.id.see_tc );
        int primaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme( )
                .primaryColor.getValue( );
        Spannable spannable = new SpannableString( see_tc.getText( ) );
        // The span runs from 0 to the text's length, so every character takes the primary color.
        spannable.setSpan( new ForegroundColorSpan( primaryColor ), 0, spannable.length( ),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        see_tc.setText( spannable );

        dialogView.findViewById( R.id.accept ).setOnClickListener( this::onAcceptClick );
        dialogView.findViewById( R.id.refuse ).setOnClickListener( this::onRefuseClick );
        see_tc.setOnClickListener( this::onSeeTermsClick );
        builder.setView( dialogView );

        return builder.create( );
    }

    //endregion

    /******************
     * Public Methods *
     ******************/
    //region Public Methods

    public void setListener(INewTCValidationListener listener )
    {
        // The reference is not restored from savedInstanceState, so a recreated dialog has no
        // listener until this is called again.
        this.listener = listener;
    }

    //endregion
}
