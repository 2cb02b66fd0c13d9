/*
 * Gives text views and buttons the theme's fonts, and buttons a rounded background and text
 * colours, all read from the app config. The shared config helper returns null in the layout
 * editor, and every styling step is then skipped, so the widgets keep their default look while
 * previewed.
 */
package com.talmelin.core.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.FontManager;

/**
 * Text views and buttons drawn with the fonts and colours of the app theme.
 */
public class GtUI {

    private static ConfigApp config(android.view.View view) {
        return view.isInEditMode() ? null : ConfigManager.getInstance().getConfigApp();
    }

    public static class GtTextView extends AppCompatTextView {
        public GtTextView(Context context) {
            this(context, null);
        }

        public GtTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            ConfigApp config = config(this);
            if (config != null) {
                // The theme's normal font value is turned into a Typeface by FontManager.
                setTypeface(FontManager.getInstance().getTypeFace(context, config.theme.getTheme().fontNormal.getValue()));
            }
        }
    }

    /**
     * Type 0: filled with the primary colour; 1: outlined; 2: text only. The theme's semi-bold font.
     */
    public static class GtButton extends AppCompatButton {
        public GtButton(Context context) {
            this(context, null);
        }

        public GtButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            ConfigApp config = config(this);
            if (config != null) {
                setTypeface(FontManager.getInstance().getTypeFace(context, config.theme.getTheme().fontSemiBold.getValue()));
                // Every button starts as type 0; callers switch it afterwards through setType.
                setType(0);
            }
        }

        /**
         * Builds a new background on each call, so the type can be changed at any time. Any value
         * other than 0 or 1 gives the text-only style: transparent fill, no stroke,
         * primary-coloured text.
         */
        public void setType(int type) {
            ConfigApp config = config(this);
            if (config == null) {
                return;
            }
            int primary = config.theme.getTheme().primaryColor.getValue();
            int disabled = config.theme.getTheme().disabledColor.getValue();
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            // 4dp corners and a 1dp stroke converted with the screen density; at density 3 that is
            // 12px and 3px.
            background.setCornerRadius(4 * density);
            background.setColor(type == 0 ? primary : Color.TRANSPARENT);
            if (type == 1) {
                background.setStroke(Math.round(density), primary);
            }
            setBackground(background);
            int text = type == 0 ? Color.WHITE : primary;
            // The first matching state set wins: a disabled button takes the disabled colour, and
            // the empty set matches every other state.
            setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, text}));
        }
    }
}
