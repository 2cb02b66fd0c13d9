/*
 * Immutable holder for the text currently selected in the page and whether the page flagged it as
 * an equation, posted by NativeAPISelectedTextChanged.
 */
package com.talmelin.core.engines.reader.events;

public class SelectedTextEvent {

    private final String selection;
    private final boolean equation;
    public SelectedTextEvent(String selection, boolean equation)
    {
        this.selection = selection;
        this.equation = equation;
    }

    public String getSelection()
    {
        return selection;
    }

    public boolean isEquation()
    {
        return equation ;
    }
}
