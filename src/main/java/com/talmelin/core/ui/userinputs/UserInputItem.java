/*
 * Serializable model of one row in a user inputs list. The constructor fixes type, sharing id and
 * page id, which have no setters. Bookmark, content, highlight, note and title start null, are set
 * afterwards, and their getters return null until then.
 */
package com.talmelin.core.ui.userinputs;

import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;

import java.io.Serializable;

public class UserInputItem implements Serializable
{
    /**
     * Each constant's value matches its position from 0 to 7, so getValue equals ordinal(), and
     * TOTAL's 7 is the count of constants declared before it.
     */
    public enum Type
    {
        UNKNOW(0),
        HEADER(1),
        SUBHEADER(2),
        BOOKMARK(3),
        HIGHLIGHT(4),
        NOTE(5),
        EXERCICE(6),
        TOTAL(7);

        private final int value;

        Type(int pValue)
        {
            this.value = pValue;
        }

        public int getValue()
        {
            return this.value;
        }
    }

    /***************
     * Constructor *
     ***************/
    //region Constructor

    public UserInputItem( Type pType, String pSharingId, String pPageId )
    {
        // In the parameters the sharing id comes before the page id, the reverse of the order of
        // these assignments.
        this.type = pType;
        this.pageId = pPageId;
        this.sharingId = pSharingId;
    }

    //endregion

    /**********
     * Fields *
     **********/
    //region Fields

    private Bookmark bookmark; // Could be null
    /**
     * Java serialization of this item succeeds only if every non-null Bookmark, Content, Highlight
     * and Note it holds is itself Serializable.
     */
    private Content content; // Could be null
    private Highlight  highlight; // Could be null
    private Note note; // Could be null
    private String pageId;
    private String sharingId;
    private String title;
    private Type type;

    //endregion

    /**************
     * Properties *
     **************/
    //region Properties

    public Bookmark getBookmark()
    {
        return this.bookmark;
    }
    public Content getContent()
    {
        return this.content;
    }
    public Highlight getHighlight()
    {
        return this.highlight;
    }
    public Note getNote()
    {
        return this.note;
    }
    public String getPageId()
    {
        return this.pageId;
    }
    public String getSharingId()
    {
        return this.sharingId;
    }
    public String getTitle()
    {
        return this.title;
    }
    public Type getType()
    {
        return this.type;
    }

    public void setBookmark( Bookmark bookmark )
    {
        this.bookmark = bookmark;
    }
    public void setContent( Content content )
    {
        this.content = content;
    }
    public void setHighlight( Highlight highlight )
    {
        this.highlight = highlight;
    }
    public void setNote( Note note )
    {
        this.note = note;
    }
    public void setTitle( String title )
    {
        this.title = title;
    }

    //endregion
}
