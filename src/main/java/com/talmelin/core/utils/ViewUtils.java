/*
 * Applies one tint, text color or typeface to one or several views; the value comes first so the
 * views can be passed as varargs, and an empty list changes nothing.
 */
package com.talmelin.core.utils;

import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {
    public static void setImageColorFilter(int color, ImageView imageView) {
        imageView.setColorFilter(color);
    }

    public static void setTextColor(int color, TextView... views) {
        for (TextView view : views) view.setTextColor(color);
    }

    public static void setTextTypeFace(Typeface typeface, TextView... views) {
        for (TextView view : views) view.setTypeface(typeface);
    }
}
