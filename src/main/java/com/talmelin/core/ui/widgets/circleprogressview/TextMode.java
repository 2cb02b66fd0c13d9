package com.talmelin.core.ui.widgets.circleprogressview;

/**
 * What CircleProgressView writes in its middle: the current value, or the text set on it.
 */
public enum TextMode {
    /**
     * The current value, rounded to a whole number.
     */
    VALUE,
    /**
     * The string given to setText.
     */
    TEXT
}
