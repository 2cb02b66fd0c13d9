/*
 * Shows and edits the accessibility settings stored for the book open in the reader engine, looked
 * up by its sharing id. onCreateView loads that settings object once and fills the spinner, seek
 * bar, contrast buttons, check box and page mode buttons from it. It wires each control so that a
 * change writes the shared object back through save and then calls the host listener.
 * refreshSelection marks the contrast and page mode buttons with the host's colours. The page mode
 * is held by the manager for all books, not in the per-book settings.
 */
package com.talmelin.core.ui.accessibility;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talmelin.core.R;
import com.talmelin.core.databinding.AccessibilityFragmentBinding;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

/**
 * Reader accessibility settings for the open book: font, font size, contrast, alternative texts of
 * the media and page mode. Each change is saved for the book and passed on to the host activity,
 * which must implement AccessibilityFragmentListener.
 */
public class AccessibilityDialogFragment extends DialogFragment {
    private AccessibilityFragmentBinding binding;
    private AccessibilityFragmentListener listener;
    private Accessibility accessibility;

    public static AccessibilityDialogFragment newInstance() {
        return new AccessibilityDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window lets the layout's own background, coloured by the host, be the only
        // backdrop.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This cast throws a ClassCastException when the host activity does not implement the
        // listener.
        listener = (AccessibilityFragmentListener) requireActivity();
        binding = AccessibilityFragmentBinding.inflate(inflater, container, false);
        AccessibilityManager manager = AccessibilityManager.getInstance();
        accessibility = manager.getBookAccessibility(ReaderEngine.getInstance().getSharingId());

        binding.mainRelativeLayout.setBackgroundColor(listener.getAccessibilityBackgroundColor());
        binding.accessibilityTitleView.setText(StringUtils.getString("GT_ACCESSIBILITY_TITLE"));
        binding.fontTextTitle.setText(StringUtils.getString("GT_ACCESSIBILITY_FONT"));
        binding.fontSizeTitle.setText(StringUtils.getString("GT_ACCESSIBILITY_FONT_SIZE"));
        binding.contrastTitle.setText(StringUtils.getString("GT_ACCESSIBILITY_CONTRAST"));
        binding.altTextTitle.setText(StringUtils.getString("GT_ACCESSIBILITY_ALT_TEXT"));
        binding.pageModeTitle.setText(StringUtils.getString("GT_ACCESSIBILITY_PAGE_MODE"));
        binding.clearButton.setText(StringUtils.getString("GT_ACCESSIBILITY_RESET"));
        LocalizationManager.getInstance().localizeView(binding.getRoot());
        binding.accessibilityCloseButton.setOnClickListener(v -> dismiss());
        binding.clearButton.setOnClickListener(v -> reset());

        // Font
        ArrayList<String> fonts = manager.getFontNames();
        binding.fontSpinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.font_spinner_item, fonts));
        String font = manager.getFontName(accessibility);
        // A saved font missing from the list makes indexOf return -1, which falls back to the
        // first entry; passing false skips the selection animation.
        binding.fontSpinner.setSelection(Math.max(0, fonts.indexOf(font)), false);
        binding.fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry stores an empty name, the same value reset writes. Comparing
                // with the current name keeps a reselection of the same entry from saving or
                // notifying. The listener gets both the stored name and the shown one.
                String name = position == 0 ? "" : fonts.get(position);
                if (!name.equals(manager.getFontName(accessibility))) {
                    accessibility.setFontName(name);
                    save();
                    listener.onAccessibilityFontChanged(name, fonts.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Font size: the bar counts steps from the minimum size
        int min = manager.getFontSizeMin(), step = Math.max(1, manager.getFontSizeStep());
        // The bar counts steps from the minimum size. For example, min 80, max 200 and step 10
        // give a max of 12, a stored size of 100 gives progress 2, and progress 5 maps back to
        // 130. A step below 1 is raised to 1 so the division cannot be by zero, and sizes between
        // steps round down.
        binding.seekBar.setMax((manager.getFontSizeMax() - min) / step);
        binding.seekBar.setProgress((manager.getFontSize(accessibility) - min) / step);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags save and notify; the setProgress calls made in code here and in
                // reset do neither.
                if (fromUser) {
                    accessibility.setFontSize(min + progress * step);
                    save();
                    listener.onAccessibilityFontSizeChanged(min + progress * step);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Contrast
        binding.whiteButton.setOnClickListener(v -> setContrast(AccessibilityManager.CONTRAST_DEFAULT));
        binding.sepiaButton.setOnClickListener(v -> setContrast(AccessibilityManager.CONTRAST_SEPIA));
        binding.negativeButton.setOnClickListener(v -> setContrast(AccessibilityManager.CONTRAST_NEGATIVE));

        // Alternative texts
        binding.alttext.setChecked(manager.isAltMediaEnabled(accessibility));
        // The setChecked(false) in reset also runs this listener when the box was checked, which
        // saves the settings once more.
        binding.alttext.setOnCheckedChangeListener((button, checked) -> {
            accessibility.setAltMediaEnabled(checked);
            save();
        });

        // Page mode: 1 one page, 2 two pages side by side
        binding.pageModeSimple.setOnClickListener(v -> setPageMode(1));
        binding.pageModeDouble.setOnClickListener(v -> setPageMode(2));

        // The font and contrast sections show only when a book is loaded and the engine reports
        // font accessibility; the alternative text section needs alternative text support instead.
        boolean fontFeatures = ReaderEngine.getInstance().getBook() != null && ReaderEngine.getInstance().hasFontAccessibility();
        boolean altFeatures = ReaderEngine.getInstance().getBook() != null && ReaderEngine.getInstance().hasAltTextAccessibility();
        binding.capFont.setVisibility(fontFeatures ? View.VISIBLE : View.GONE);
        binding.capContrast.setVisibility(fontFeatures ? View.VISIBLE : View.GONE);
        binding.capAltText.setVisibility(altFeatures ? View.VISIBLE : View.GONE);
        refreshSelection();
        return binding.getRoot();
    }

    private void setContrast(String contrast) {
        accessibility.setContrastName(contrast);
        save();
        refreshSelection();
        listener.onAccessibilityContrastChanged(contrast);
    }

    private void setPageMode(int mode) {
        // A tap on the mode already in use does nothing. The mode goes to the manager rather than
        // to the book's settings, so save is not called.
        if (mode != AccessibilityManager.getInstance().getCurrentPageMode()) {
            AccessibilityManager.getInstance().setCurrentPageMode(mode);
            refreshSelection();
            listener.onAccessibilityPageModeChanged(mode);
        }
    }

    /** Back to the default font, size and contrast, without alternative texts. */
    private void reset() {
        AccessibilityManager manager = AccessibilityManager.getInstance();
        accessibility.setFontName("");
        // Reset uses a fixed size of 100 and works out its bar position as onCreateView does; for
        // example, min 80 and step 10 give progress 2.
        accessibility.setFontSize(100);
        accessibility.setContrastName(AccessibilityManager.CONTRAST_DEFAULT);
        accessibility.setAltMediaEnabled(false);
        save();
        binding.fontSpinner.setSelection(0, false);
        binding.seekBar.setProgress((100 - manager.getFontSizeMin()) / Math.max(1, manager.getFontSizeStep()));
        binding.alttext.setChecked(false);
        refreshSelection();
        // The host is told the new font, size and contrast, and the page mode is left unchanged.
        listener.onAccessibilityFontChanged("", manager.getFontNames().get(0));
        listener.onAccessibilityFontSizeChanged(100);
        listener.onAccessibilityContrastChanged(AccessibilityManager.CONTRAST_DEFAULT);
    }

    private void save() {
        // Every change writes the whole settings object back for the book.
        AccessibilityManager.getInstance().setBookAccessibility(accessibility);
    }

    private void refreshSelection() {
        String contrast = AccessibilityManager.getInstance().getContrast(accessibility);
        int pageMode = AccessibilityManager.getInstance().getCurrentPageMode();
        select(binding.whiteButton, AccessibilityManager.CONTRAST_DEFAULT.equals(contrast));
        select(binding.sepiaButton, AccessibilityManager.CONTRAST_SEPIA.equals(contrast));
        select(binding.negativeButton, AccessibilityManager.CONTRAST_NEGATIVE.equals(contrast));
        // Any page mode other than 2 marks the single page button.
        select(binding.pageModeSimple, pageMode != 2);
        select(binding.pageModeDouble, pageMode == 2);
    }

    private void select(Button button, boolean selected) {
        // The selected flag goes into the button's state, along with the host's selected or normal
        // text colour.
        button.setTextColor(selected ? listener.getAccessibilityInputsSelectedlColor() : listener.getAccessibilityInputsNormalColor());
        button.setSelected(selected);
    }
}
