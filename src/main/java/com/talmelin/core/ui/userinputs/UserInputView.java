/*
 * Row view that inflates user_inputs_cell into itself at construction and keeps its layouts, text,
 * type label, icon and delete icon. It applies the theme's normal font to the text at 12 sp and to
 * the type label at 14 sp. Callers fill the row through the public getters, and the delete icon
 * starts hidden and has only a private getter.
 */
package com.talmelin.core.ui.userinputs;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.FontManager;

public class UserInputView extends RelativeLayout
{
    /***************
     * Constructor *
     ***************/
    //region Constructor

    // Constructor
    public UserInputView( Context context )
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
        inflate( this.getContext( ), R.layout.user_inputs_cell, this );

        // Each result is cast to its setter's parameter type, so layout_cell, top_layout and
        // bottom_layout must be LinearLayouts and text_view and input_type TextViews, or
        // construction throws a ClassCastException.
        this.setLayout( this.findViewById( R.id.layout_cell ) );
        this.setTextView( this.findViewById( R.id.text_view ) );
        this.setTopLayout( this.findViewById( R.id.top_layout ) );
        this.setBottomLayout( this.findViewById( R.id.bottom_layout ) );
        this.setTypeView( this.findViewById( R.id.input_type ) );
        this.setIconView( this.findViewById( R.id.input_icon ) );
        this.setDeleteView( this.findViewById( R.id.delete ) );
        // Hidden at construction, and nothing in this class makes it visible again.
        this.getDeleteView( ).setVisibility( GONE );

        // One typeface, loaded from the theme's fontNormal, serves both text views, and only their
        // sizes differ.
        Typeface normalTypeface = FontManager.getInstance( ).getTypeFace( this.getContext( ),
                ConfigManager.getInstance( ).getConfigApp( ).theme.getTheme( ).fontNormal.getValue( ) );
        this.getTextView( ).setTypeface( normalTypeface );
        // setTextSize with a single argument uses sp, so 12 and 14 follow the user's font scale.
        this.getTextView( ).setTextSize( 12 );
        this.getTypeView( ).setTypeface( normalTypeface );
        this.getTypeView( ).setTextSize( 14 );
    }

    /**
     * These setters are private and only initViews calls them, so the view references are fixed
     * once the constructor returns.
     */
    private void setBottomLayout( LinearLayout pBottomLayout )
    {
        this.bottomLayout = pBottomLayout;
    }
    private void setIconView( ImageView pIconView )
    {
        this.iconView = pIconView;
    }
    private ImageView getDeleteView( )
    {
        return this.deleteView;
    }
    private void setDeleteView( ImageView pDeleteView )
    {
        this.deleteView = pDeleteView;
    }
    private void setLayout( LinearLayout pLayout )
    {
        this.layout = pLayout;
    }
    private void setTextView( TextView pTextView )
    {
        this.textView = pTextView;
    }
    private void setTopLayout( LinearLayout pTopLayout )
    {
        this.topLayout = pTopLayout;
    }
    private void setTypeView( TextView pTypeView )
    {
        this.typeView = pTypeView;
    }

    //endregion

    /***********
     * Fields *
     **********/
    //region Fields

    private LinearLayout bottomLayout;
    private ImageView iconView;
    private LinearLayout layout;
    private TextView textView;
    private LinearLayout topLayout;
    private TextView typeView;
    private ImageView deleteView;

    //endregion

    /******************
     * Public Methods *
     ******************/
    //region Public Methods

    public LinearLayout getBottomLayout( )
    {
        return this.bottomLayout;
    }
    public ImageView getIconView( )
    {
        return this.iconView;
    }
    public LinearLayout getLayout( )
    {
        return this.layout;
    }
    public TextView getTextView( )
    {
        return this.textView;
    }
    public LinearLayout getTopLayout( )
    {
        return this.topLayout;
    }
    public TextView getTypeView( )
    {
        return this.typeView;
    }

    //endregion
}
