/*
 * Inflates or wraps the accessibility_fragment layout and holds a typed, non-null reference to
 * each child view the layout must contain. Both inflate methods end in bind, which looks up every
 * id in a fixed order. It calls the private constructor only when all views are found, and
 * otherwise throws, naming the first missing id. The root must be a ScrollView, and it is stored
 * twice: as rootView for getRoot, and as mainRootRelativeLayout, which gets no id lookup.
 */
package com.talmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmelin.core.R;

/**
 * A view binding for the accessibility_fragment.xml layout.
 * This class is responsible for accessing and manipulating the UI elements defined in the layout.
 */
public final class AccessibilityFragmentBinding implements ViewBinding {
    /**
     * Returned by getRoot; this is the same object as mainRootRelativeLayout.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Bound from the view with id accessibility_close_button. Every public field is non-null once
     * bind returns, because bind throws instead of building a partial binding.
     */
    @NonNull
    public final ImageView accessibilityCloseButton;

    /**
     * Bound from id accessibility_fontsize_big_view.
     */
    @NonNull
    public final TextView accessibilityFontsizeBigView;

    /**
     * Bound from id accessibility_fontsize_layout.
     */
    @NonNull
    public final LinearLayout accessibilityFontsizeLayout;

    /**
     * Bound from id accessibility_fontsize_small_view.
     */
    @NonNull
    public final TextView accessibilityFontsizeSmallView;

    /**
     * Bound from id accessibility_title_layout, the only RelativeLayout looked up.
     */
    @NonNull
    public final RelativeLayout accessibilityTitleLayout;

    /**
     * Bound from id accessibility_title_view.
     */
    @NonNull
    public final TextView accessibilityTitleView;

    /**
     * Bound from the camelCase id altTextSep; the ids in this layout mix camelCase and snake_case,
     * and the field names follow either form.
     */
    @NonNull
    public final LinearLayout altTextSep;

    @NonNull
    public final TextView altTextTitle;

    /**
     * Bound from id alttext; the type is android.widget.Switch, per the imports.
     */
    @NonNull
    public final Switch alttext;

    /**
     * Bound from id background_color_layout.
     */
    @NonNull
    public final LinearLayout backgroundColorLayout;

    @NonNull
    public final LinearLayout capAltText;

    @NonNull
    public final LinearLayout capContrast;

    @NonNull
    public final LinearLayout capFont;

    @NonNull
    public final LinearLayout capPageMode;

    /**
     * Bound from id clear_button.
     */
    @NonNull
    public final Button clearButton;

    @NonNull
    public final LinearLayout contrastSep;

    @NonNull
    public final TextView contrastTitle;

    @NonNull
    public final LinearLayout fontSizeSep;

    @NonNull
    public final TextView fontSizeTitle;

    /**
     * Bound from id font_spinner, the only Spinner in the binding.
     */
    @NonNull
    public final Spinner fontSpinner;

    @NonNull
    public final LinearLayout fontTextSep;

    @NonNull
    public final TextView fontTextTitle;

    /**
     * Bound from id mainRelativeLayout; despite the name, the lookup casts it to LinearLayout.
     */
    @NonNull
    public final LinearLayout mainRelativeLayout;

    /**
     * Not looked up by id: bind casts the root view itself, so this is the same ScrollView as
     * rootView.
     */
    @NonNull
    public final ScrollView mainRootRelativeLayout;

    /**
     * Bound from id negative_button.
     */
    @NonNull
    public final Button negativeButton;

    @NonNull
    public final LinearLayout pageModeContainer;

    /**
     * Bound from id page_mode_double.
     */
    @NonNull
    public final Button pageModeDouble;

    @NonNull
    public final LinearLayout pageModeSep;

    /**
     * Bound from id page_mode_simple.
     */
    @NonNull
    public final Button pageModeSimple;

    @NonNull
    public final TextView pageModeTitle;

    /**
     * Bound from id seekBar.
     */
    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final LinearLayout separator;

    /**
     * Bound from id sepia_button.
     */
    @NonNull
    public final Button sepiaButton;

    /**
     * Bound from id spinnerContainer, the only FrameLayout looked up.
     */
    @NonNull
    public final FrameLayout spinnerContainer;

    /**
     * Bound from id white_button, the last id bind checks.
     */
    @NonNull
    public final Button whiteButton;

    /**
     * Only bind calls this, after every lookup has succeeded. Adding a view means adding a field,
     * a parameter, an assignment and a lookup, kept in matching positions.
     */
    private AccessibilityFragmentBinding(@NonNull ScrollView rootView,
            @NonNull ImageView accessibilityCloseButton,
            @NonNull TextView accessibilityFontsizeBigView,
            @NonNull LinearLayout accessibilityFontsizeLayout,
            @NonNull TextView accessibilityFontsizeSmallView,
            @NonNull RelativeLayout accessibilityTitleLayout,
            @NonNull TextView accessibilityTitleView, @NonNull LinearLayout altTextSep,
            @NonNull TextView altTextTitle, @NonNull Switch alttext,
            @NonNull LinearLayout backgroundColorLayout, @NonNull LinearLayout capAltText,
            @NonNull LinearLayout capContrast, @NonNull LinearLayout capFont,
            @NonNull LinearLayout capPageMode, @NonNull Button clearButton,
            @NonNull LinearLayout contrastSep, @NonNull TextView contrastTitle,
            @NonNull LinearLayout fontSizeSep, @NonNull TextView fontSizeTitle,
            @NonNull Spinner fontSpinner, @NonNull LinearLayout fontTextSep,
            @NonNull TextView fontTextTitle, @NonNull LinearLayout mainRelativeLayout,
            @NonNull ScrollView mainRootRelativeLayout, @NonNull Button negativeButton,
            @NonNull LinearLayout pageModeContainer, @NonNull Button pageModeDouble,
            @NonNull LinearLayout pageModeSep, @NonNull Button pageModeSimple,
            @NonNull TextView pageModeTitle, @NonNull SeekBar seekBar,
            @NonNull LinearLayout separator, @NonNull Button sepiaButton,
            @NonNull FrameLayout spinnerContainer, @NonNull Button whiteButton) {
        this.rootView = rootView;
        this.accessibilityCloseButton = accessibilityCloseButton;
        this.accessibilityFontsizeBigView = accessibilityFontsizeBigView;
        this.accessibilityFontsizeLayout = accessibilityFontsizeLayout;
        this.accessibilityFontsizeSmallView = accessibilityFontsizeSmallView;
        this.accessibilityTitleLayout = accessibilityTitleLayout;
        this.accessibilityTitleView = accessibilityTitleView;
        this.altTextSep = altTextSep;
        this.altTextTitle = altTextTitle;
        this.alttext = alttext;
        this.backgroundColorLayout = backgroundColorLayout;
        this.capAltText = capAltText;
        this.capContrast = capContrast;
        this.capFont = capFont;
        this.capPageMode = capPageMode;
        this.clearButton = clearButton;
        this.contrastSep = contrastSep;
        this.contrastTitle = contrastTitle;
        this.fontSizeSep = fontSizeSep;
        this.fontSizeTitle = fontSizeTitle;
        this.fontSpinner = fontSpinner;
        this.fontTextSep = fontTextSep;
        this.fontTextTitle = fontTextTitle;
        this.mainRelativeLayout = mainRelativeLayout;
        this.mainRootRelativeLayout = mainRootRelativeLayout;
        this.negativeButton = negativeButton;
        this.pageModeContainer = pageModeContainer;
        this.pageModeDouble = pageModeDouble;
        this.pageModeSep = pageModeSep;
        this.pageModeSimple = pageModeSimple;
        this.pageModeTitle = pageModeTitle;
        this.seekBar = seekBar;
        this.separator = separator;
        this.sepiaButton = sepiaButton;
        this.spinnerContainer = spinnerContainer;
        this.whiteButton = whiteButton;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no LayoutParams from its layout_ attributes, and the view is
     * left unattached.
     */
    @NonNull
    public static AccessibilityFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent so LayoutParams are built from it, but always inflates with attach false and
     * adds the view itself only when attachToParent is true. Passing true with a null parent
     * throws NullPointerException at addView.
     */
    @NonNull
    public static AccessibilityFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.accessibility_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccessibilityFragmentBinding bind(@NonNull View rootView) {
        // id always holds the last id tried, so after a break it names the view that was not
        // found.
        int id;
        // Any break leaves this block and reaches the throw below; only the final return avoids
        // it.
        missingId: {
            id = R.id.accessibility_close_button;
            // findViewById checks rootView and its descendants. The assignment casts to the
            // declared type, so a view of another type under this id throws ClassCastException.
            ImageView accessibilityCloseButton = rootView.findViewById(id);
            if (accessibilityCloseButton == null) {
                break missingId;
            }

            id = R.id.accessibility_fontsize_big_view;
            TextView accessibilityFontsizeBigView = rootView.findViewById(id);
            if (accessibilityFontsizeBigView == null) {
                break missingId;
            }

            id = R.id.accessibility_fontsize_layout;
            LinearLayout accessibilityFontsizeLayout = rootView.findViewById(id);
            if (accessibilityFontsizeLayout == null) {
                break missingId;
            }

            id = R.id.accessibility_fontsize_small_view;
            TextView accessibilityFontsizeSmallView = rootView.findViewById(id);
            if (accessibilityFontsizeSmallView == null) {
                break missingId;
            }

            id = R.id.accessibility_title_layout;
            RelativeLayout accessibilityTitleLayout = rootView.findViewById(id);
            if (accessibilityTitleLayout == null) {
                break missingId;
            }

            id = R.id.accessibility_title_view;
            TextView accessibilityTitleView = rootView.findViewById(id);
            if (accessibilityTitleView == null) {
                break missingId;
            }

            id = R.id.altTextSep;
            LinearLayout altTextSep = rootView.findViewById(id);
            if (altTextSep == null) {
                break missingId;
            }

            id = R.id.altTextTitle;
            TextView altTextTitle = rootView.findViewById(id);
            if (altTextTitle == null) {
                break missingId;
            }

            id = R.id.alttext;
            Switch alttext = rootView.findViewById(id);
            if (alttext == null) {
                break missingId;
            }

            id = R.id.background_color_layout;
            LinearLayout backgroundColorLayout = rootView.findViewById(id);
            if (backgroundColorLayout == null) {
                break missingId;
            }

            id = R.id.capAltText;
            LinearLayout capAltText = rootView.findViewById(id);
            if (capAltText == null) {
                break missingId;
            }

            id = R.id.capContrast;
            LinearLayout capContrast = rootView.findViewById(id);
            if (capContrast == null) {
                break missingId;
            }

            id = R.id.capFont;
            LinearLayout capFont = rootView.findViewById(id);
            if (capFont == null) {
                break missingId;
            }

            id = R.id.capPageMode;
            LinearLayout capPageMode = rootView.findViewById(id);
            if (capPageMode == null) {
                break missingId;
            }

            id = R.id.clear_button;
            Button clearButton = rootView.findViewById(id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.contrastSep;
            LinearLayout contrastSep = rootView.findViewById(id);
            if (contrastSep == null) {
                break missingId;
            }

            id = R.id.contrastTitle;
            TextView contrastTitle = rootView.findViewById(id);
            if (contrastTitle == null) {
                break missingId;
            }

            id = R.id.fontSizeSep;
            LinearLayout fontSizeSep = rootView.findViewById(id);
            if (fontSizeSep == null) {
                break missingId;
            }

            id = R.id.fontSizeTitle;
            TextView fontSizeTitle = rootView.findViewById(id);
            if (fontSizeTitle == null) {
                break missingId;
            }

            id = R.id.font_spinner;
            Spinner fontSpinner = rootView.findViewById(id);
            if (fontSpinner == null) {
                break missingId;
            }

            id = R.id.fontTextSep;
            LinearLayout fontTextSep = rootView.findViewById(id);
            if (fontTextSep == null) {
                break missingId;
            }

            id = R.id.fontTextTitle;
            TextView fontTextTitle = rootView.findViewById(id);
            if (fontTextTitle == null) {
                break missingId;
            }

            id = R.id.mainRelativeLayout;
            LinearLayout mainRelativeLayout = rootView.findViewById(id);
            if (mainRelativeLayout == null) {
                break missingId;
            }

            // The cast happens before the remaining lookups, so a root that is not a ScrollView
            // throws ClassCastException here rather than the missing-view error.
            ScrollView mainRootRelativeLayout = (ScrollView) rootView;

            id = R.id.negative_button;
            Button negativeButton = rootView.findViewById(id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.page_mode_container;
            LinearLayout pageModeContainer = rootView.findViewById(id);
            if (pageModeContainer == null) {
                break missingId;
            }

            id = R.id.page_mode_double;
            Button pageModeDouble = rootView.findViewById(id);
            if (pageModeDouble == null) {
                break missingId;
            }

            id = R.id.pageModeSep;
            LinearLayout pageModeSep = rootView.findViewById(id);
            if (pageModeSep == null) {
                break missingId;
            }

            id = R.id.page_mode_simple;
            Button pageModeSimple = rootView.findViewById(id);
            if (pageModeSimple == null) {
                break missingId;
            }

            id = R.id.pageModeTitle;
            TextView pageModeTitle = rootView.findViewById(id);
            if (pageModeTitle == null) {
                break missingId;
            }

            id = R.id.seekBar;
            SeekBar seekBar = rootView.findViewById(id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.separator;
            LinearLayout separator = rootView.findViewById(id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.sepia_button;
            Button sepiaButton = rootView.findViewById(id);
            if (sepiaButton == null) {
                break missingId;
            }

            id = R.id.spinnerContainer;
            FrameLayout spinnerContainer = rootView.findViewById(id);
            if (spinnerContainer == null) {
                break missingId;
            }

            id = R.id.white_button;
            Button whiteButton = rootView.findViewById(id);
            if (whiteButton == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameters. Many share a type such as
            // LinearLayout or Button, so swapping two would still compile and bind the wrong
            // views.
            return new AccessibilityFragmentBinding((ScrollView) rootView, accessibilityCloseButton,
                    accessibilityFontsizeBigView, accessibilityFontsizeLayout,
                    accessibilityFontsizeSmallView, accessibilityTitleLayout,
                    accessibilityTitleView, altTextSep, altTextTitle, alttext, backgroundColorLayout,
                    capAltText, capContrast, capFont, capPageMode, clearButton, contrastSep,
                    contrastTitle, fontSizeSep, fontSizeTitle, fontSpinner, fontTextSep,
                    fontTextTitle, mainRelativeLayout, mainRootRelativeLayout, negativeButton,
                    pageModeContainer, pageModeDouble, pageModeSep, pageModeSimple, pageModeTitle,
                    seekBar, separator, sepiaButton, spinnerContainer, whiteButton);
        }
        // getResourceName returns the name in package:type/entry form, so a missing clear_button
        // yields a message ending in :id/clear_button.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is unchecked, so callers need no throws clause, and a layout
        // lacking a view fails here at bind time.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
