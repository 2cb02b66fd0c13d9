/*
 * Header row view that inflates user_inputs_header_cell into itself at construction and keeps the
 * header layout and title view found there. It styles the title with the theme's fontBold at 12
 * sp, and callers set the header text through getTitleView.
 */
package com.talmelin.core.ui.userinputs;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.FontManager;

public class UserInputHeaderView extends RelativeLayout
{
    /***************
     * Constructor *
     ***************/
    //region Constructor

    // Constructor
    public UserInputHeaderView( Context context )
    {
        super( context );

        // INITIALIZE
        this.initViews( );
    }

    //endregion

    /*******************
     * Private Methods *
     *******************/
    //region Private Methods

    private void initViews( )
    {
        // With this as root, the cell's views attach under this RelativeLayout, so the lookups
        // below search only inside it.
        inflate( this.getContext( ), R.layout.user_inputs_header_cell, this );

        // Each result is cast to its setter's parameter type, so header_cell must be a
        // RelativeLayout and title_view a TextView, or construction throws a ClassCastException.
        this.setLayout( this.findViewById( R.id.header_cell ) );
        this.setTitleView( this.findViewById( R.id.title_view ) );

        Typeface boldTypeface = FontManager.getInstance( ).getTypeFace( this.getContext( ),
                        ConfigManager.getInstance( ).getConfigApp( ).theme.getTheme( ).fontBold.getValue( ) );
        this.titleView.setTypeface( boldTypeface );
        // setTextSize with a single argument uses sp, so the size follows the user's font scale.
        this.titleView.setTextSize( 12 );
    }

    private void setLayout(RelativeLayout pLayout )
    {
        this.headerLayout = pLayout;
    }
    private void setTitleView(TextView pTitleView )
    {
        this.titleView = pTitleView;
    }

    //endregion

    /***********
     * Fields *
     **********/
    //region Fields

    private RelativeLayout headerLayout;
    private TextView titleView;

    //endregion

    /******************
     * Public Methods *
     ******************/
    //region Public Methods

    public TextView getTitleView()
    {
        return this.titleView;
    }

    //endregion
}
