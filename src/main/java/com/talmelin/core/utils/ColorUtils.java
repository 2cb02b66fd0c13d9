/*
 * Color helpers for views and drawables. It builds enabled and disabled ColorStateLists and picks
 * black or white text by luminance. It parses hex, shorthand hex, rgb() and rgba() strings into
 * color ints, and formats colors back as CSS rgba or hex. It recolors backgrounds, image views and
 * seek bars through drawable colors or color filters.
 */
package com.talmelin.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.talmelin.core.R;

import java.util.Locale;

public class ColorUtils {

    /**
     * Converts an 8-bit sRGB channel to linear light. For example, 10 gives 0.0392, which is under
     * the threshold, so the result is 0.0392 / 12.92 ≈ 0.00304. 255 gives 1.0.
     */
    private static double toLinearChannel(int channel) {
        double value = channel / 255d;

        return value <= 0.03928 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }

    public static ColorStateList getColorStateList(Context context, @ColorInt int color) {
        // ColorStateList uses the first state set that matches, so enabled maps to the given color
        // and any other state maps to gt_lightGray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
        };
        int[] colors = new int[]{
                color,
                context.getResources().getColor(R.color.gt_lightGray)
        };
        return new ColorStateList(states, colors);
    }

    public static ColorStateList forColoredButton(Context context, @ColorInt int baseColor) {
        // The empty state set matches every state, so it must stay last. Otherwise disabled
        // buttons would also get baseColor instead of opaque gray 0xFF808080.
        int[][] states = new int[][]{
                new int[]{ -android.R.attr.state_enabled }, // disabled
                new int[]{ }                                // no flag set
        };

        int[] colors = new int[]{
                0xFF808080,
                baseColor
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Alpha is ignored. 0.1791 is the luminance at which contrast against black equals contrast
     * against white, because (L + 0.05) / 0.05 = 1.05 / (L + 0.05) gives L ≈ 0.1791. Pure red
     * (0.2126) therefore gets black, and pure blue (0.0722) gets white.
     */
    public static int getContrastedColor(@ColorInt int color) {
        // ITU-R BT.709
        double l = 0.2126
                * toLinearChannel((color >> 16) & 0xFF)
                + 0.7152
                * toLinearChannel((color >> 8) & 0xFF)
                + 0.0722
                * toLinearChannel((color) & 0xFF);

        return l > 0.1791 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Set mask to image with MULTIPLY mode.
     * @param imageView ImageView to apply the mask onto
     * @param mask Int color
     */
    public static void imageViewColorFilter(ImageView imageView, int mask) {
        // Nothing happens when the view has no drawable. MULTIPLY darkens the image by the mask,
        // and a white mask leaves it unchanged.
        Drawable drawable = imageView.getDrawable();
        if(drawable != null) {
            drawable.setColorFilter(mask, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Returns 0, which is fully transparent, for null input or any string it cannot read.
     */
    @ColorInt
    public static int parse(String colorString) {
        int pColor = 0;

        if (colorString != null) {
            colorString = colorString.replace("\"", "");
            try {
                // Expands shorthand hex, so "#abc" becomes "#aabbcc" before it is parsed.
                if (colorString.startsWith("#") && colorString.length() == 4) {
                    char p2 = colorString.charAt(1);
                    char p3 = colorString.charAt(2);
                    char p4 = colorString.charAt(3);

                    colorString = "#" + p2 + p2 + p3 + p3 + p4 + p4;
                }

                pColor = Color.parseColor(colorString);
            } catch (Exception e) {
                // "rgba" is tested before "rgb" because an rgba string also starts with "rgb".
                if(colorString.startsWith("rgba")) {
                    // Get parenthesis content
                    String rgbaString = colorString.substring(colorString.indexOf('(') + 1, colorString.indexOf(')'));
                    // Remove spaces and split
                    String[] rgbaTab = rgbaString.replace(" ", "").split(",");
                    if (rgbaTab.length == 4) {
                        try {
                            // Alpha is read as a fraction from 0 to 1 and truncated, so "0.5"
                            // gives 127.
                            int alpha = (int) ((Float.parseFloat(rgbaTab[3])) * 255);
                            pColor = Color.argb(alpha, (Integer.parseInt(rgbaTab[0])), (Integer.parseInt(rgbaTab[1])), (Integer.parseInt(rgbaTab[2])));
                        } catch (Exception exception) {
                            Log.e("ColorUtils", exception.toString());
                        }

                    } else {
                        Log.e("ColorUtils", "Bad color format : " + colorString);
                    }
                } else if (colorString.startsWith("rgb")) {
                    // Get parenthesis content
                    String rgbString = colorString.substring(colorString.indexOf('(') + 1, colorString.indexOf(')'));
                    // Remove spaces and split
                    String[] rgbTab = rgbString.replace(" ", "").split(",");
                    if (rgbTab.length == 3) {
                        try {
                            // rgb() input is fully opaque, so "rgb(255, 0, 0)" loses its spaces,
                            // splits into three parts and becomes 0xFFFF0000.
                            pColor = Color.argb(255, (Integer.parseInt(rgbTab[0])), (Integer.parseInt(rgbTab[1])), (Integer.parseInt(rgbTab[2])));
                        } catch (Exception exception) {
                            Log.e("ColorUtils", exception.toString());
                        }

                    } else {
                        Log.e("ColorUtils", "Bad color format : " + colorString);
                    }
                } else {
                    Log.e("ColorUtils", "Bad color format : " + colorString);
                }
            }
        }

        return pColor;
    }

    /**
     * Set the background color.
     * @param view View to change the color.
     * @param pColor Int color
     */
    public static void setBackgroundViewColor(View view, int pColor) {
        // Does nothing for a null view or a view without a background.
        if (view == null) {
            return;
        }

        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }

        // mutate gives this view its own drawable state, so views that share the same background
        // resource are not recolored too.
        background.mutate();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(pColor);
        }
        else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(pColor);
        }
        else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(pColor);
        }
        else if(background instanceof RippleDrawable) {
            // For a ripple background, only layer 0 is recolored, and only when it is a shape or
            // gradient. Other background types are left as they are.
            Drawable d = ((RippleDrawable) background).getDrawable(0);
            d.mutate();

            if (d instanceof ShapeDrawable) {
                ((ShapeDrawable) d).getPaint().setColor(pColor);
            }
            else if (d instanceof GradientDrawable) {
                ((GradientDrawable) d).setColor(pColor);
            }
        }
    }

    /**
     * Set the background color.
     * @param view View to change the color.
     * @param backgroundColor Int color
     * @param borderColor Int color
     */
    public static void setBackgroundViewColors(View view, int backgroundColor, int borderColor, int borderWidth) {
        // The border is applied only to a GradientDrawable. Shape and color drawables get only the
        // fill color, and other types are left as they are.
        if (view == null) {
            return;
        }

        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }

        background.mutate();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(backgroundColor);
        }
        else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(backgroundColor);
            ((GradientDrawable) background).setStroke(borderWidth, borderColor);
        }
        else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(backgroundColor);
        }
    }

    /**
     * Sets the color of a SeekBar.
     *
     * @param seekBar  seekBar to set the color
     * @param pColor    color used to modify the seekBar
     */
    public static void setSeekBarColor(SeekBar seekBar, int pColor) {
        // SRC_ATOP tints both the progress track and the thumb with the same color while keeping
        // their shapes.
        Drawable progressBar = seekBar.getProgressDrawable();
        progressBar.setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);

        Drawable seekThumb = seekBar.getThumb();
        seekThumb.setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The unsigned shift >>> stops the alpha byte from sign-extending. For example, 0x80FF0000
     * gives alpha 128 and "rgba(255,0,0,0.501961)".
     */
    @NonNull
    public static String toCSSColor(int pColor) {
        int red   = (0xFF0000 & pColor) >>> 16;
        int green = (0x00FF00 & pColor) >>> 8;
        int blue  = (0x0000FF & pColor);
        int alpha = (0xFF000000 & pColor) >>> 24;

        // CSS requires a dot as decimal separator whatever the device locale
        return String.format(Locale.US, "rgba(%d,%d,%d,%f)", red, green, blue, (float)alpha / 255);
    }

    /**
     * Only the low 24 bits are formatted, so alpha is dropped: 0x80FF0000 gives "#FF0000".
     */
    @NonNull
    public static String toStringHex(int pColor) {
        return String.format("#%06X", (0xFFFFFF & pColor));
    }

    public static Drawable applyFilterColor(Drawable d, int color) {
        // For 0x80FF0000, a ≈ 0.502 and r = 255, so each output red value is about 0.498 times the
        // source red plus 128. The drawable passed in is changed and returned.
        float a = (float) (color >> 24 & 255) / 255.0F;
        float r = (float) (color >> 16 & 255);
        float g = (float) (color >> 8 & 255);
        float b = (float) (color & 255);
        // Color matrix keeping source alpha and blending each channel toward the color by a: the
        // source keeps 1 - a and the color adds a times its value. The alpha row passes source
        // alpha unchanged.
        float[] colorTransform = new float[]{1.0F - a, 0.0F, 0.0F, 0.0F, a * r, 0.0F, 1.0F - a, 0.0F, 0.0F, a * g, 0.0F, 0.0F, 1.0F - a, 0.0F, a * b, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
        d.setColorFilter(colorFilter);
        return d;
    }

}
