/*
 * Holds a user's reading accessibility settings (contrast, font, language, speech rate,
 * alternative media and a deprecated sound power), plus the sharing id and update time they belong
 * to. An instance can start empty and be filled through setters, or be copied from a
 * UserContentInfos.Accessibility.
 */
package com.talmelin.core.models;

import com.talmelin.core.models.book.v2.UserContentInfos;

public class Accessibility
{
    private String contrastName, fontName, language, sharingId;
    private long updatedAt;
    private Double speechRate;
    /**
     * Still read by getSoundPower and filled by the copying constructor and setSoundPower.
     */
    @Deprecated
    private Double soundPower;
    /**
     * Boxed fields start as null until they are set; updatedAt is a primitive and starts at 0.
     */
    private Boolean altMediaEnabled;
    private Integer fontSize;

    public Accessibility()
    {

    }

    public Boolean getAltMediaEnabled()
    {
        return altMediaEnabled;
    }

    public String getContrastName()
    {
        return contrastName;
    }

    public String getFontName()
    {
        return fontName;
    }

    public Integer getFontSize()
    {
        return fontSize;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getSharingId()
    {
        return sharingId;
    }

    public Double getSoundPower()
    {
        return soundPower;
    }

    public Double getSpeechRate()
    {
        return speechRate;
    }

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    public void setAltMediaEnabled(Boolean altMediaEnabled)
    {
        this.altMediaEnabled = altMediaEnabled;
    }

    public void setContrastName(String contrastName)
    {
        this.contrastName = contrastName;
    }

    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }

    /**
     * This setter and the two double setters below take primitives, so once a value is set through
     * them, that field can no longer be put back to null.
     */
    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setSharingId(String sharingId)
    {
        this.sharingId = sharingId;
    }


    public void setSoundPower(double soundPower)
    {
        this.soundPower = soundPower;
    }

    public void setSpeechRate(double speechRate)
    {
        this.speechRate = speechRate;
    }

    public void setUpdatedAt(long updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    // Constructor
    public Accessibility(UserContentInfos.Accessibility accessibility)
    {
        // Copies font name and size, sound power, speech rate, contrast and alternative media from
        // the source; language, sharingId and updatedAt keep their defaults of null, null and 0.
        this.fontName = accessibility.fontName;
        this.fontSize = accessibility.fontSize;
        this.soundPower = accessibility.soundPower;
        this.speechRate = accessibility.speechRate;
        this.contrastName = accessibility.contrastName;
        this.altMediaEnabled = accessibility.altMediaEnabled;
    }
}
