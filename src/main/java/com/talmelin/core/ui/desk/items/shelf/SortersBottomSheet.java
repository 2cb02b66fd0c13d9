/*
 * Bottom sheet that lists the configured sorters for the shelf or the store as radio buttons and
 * saves the user's choice. onCreateView reads the origin and makes the sheet open fully expanded.
 * loadSorters then takes the saved sorter label from preferences, falling back to the config
 * default. buildSorterButtons checks the selected button before the change listener is attached.
 * Choosing a different sorter saves its label, posts the origin's sorter-change event and
 * dismisses the sheet; onResume caps the width on wide screens.
 */
package com.talmelin.core.ui.desk.items.shelf;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talmelin.core.config.v4.app.ConfigSorter;
import com.talmelin.core.config.v4.app.ConfigSorters;
import com.talmelin.core.events.shelf.ShelfSorterChangeEvent;
import com.talmelin.core.events.shelf.StoreSorterChangeEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.utils.ImageUtils;

import java.util.ArrayList;

public class SortersBottomSheet extends BottomSheetDialogFragment
{
    public static final String TAG = "SortersBottomSheet";

    private ColorStateList checkColors;
    private RadioGroup radioGroup;
    private ContentManager.Origin origin;
    private ConfigSorters sorters;
    private int selectedIndex;
    private ConfigSorter selectedSorter;
    private int textSize;

    /**
     * Forces the sheet fully open on show so every option is visible without dragging.
     * design_bottom_sheet is the material container id, which is why material's R is imported.
     */
    private static void expandSheet(DialogInterface dialogInterface)
    {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void loadDefaultSorter()
    {
        selectedSorter = sorters.getDefaultSorter();
        // -1 means no button gets checked, since button tags start at 0.
        selectedIndex = selectedSorter != null ? selectedSorter.getIndex() : -1;
    }

    private boolean restoreSavedSorter()
    {
        String savedSorterLabel = loadSavedSorterLabel();

        // A null or empty label returns false so loadSorters uses the default. A non-empty label
        // that matches no sorter still returns true, leaving selectedIndex at -1.
        if (savedSorterLabel == null || savedSorterLabel.isEmpty())
        {
            return false;
        }

        selectedSorter = sorters.getSorterByLabel(savedSorterLabel);
        selectedIndex = selectedSorter != null ? selectedSorter.getIndex() : -1;
        return true;
    }

    private void loadSorters()
    {
        // Any origin other than SHELF or STORE leaves sorters as it was.
        switch (origin)
        {
            case SHELF:
                this.sorters = ConfigManager.getInstance().getConfigApp().screens.shelf.sorters;
                break;
            case STORE:
                this.sorters = ConfigManager.getInstance().getConfigApp().screens.store.sorters;
                break;
            default:
                break;
        }

        // Resetting first keeps a selection from an earlier load from surviving when no sorter is
        // found.
        selectedSorter = null;
        selectedIndex = -1;

        if (!restoreSavedSorter())
        {
            loadDefaultSorter();
        }
    }

    private String loadSavedSorterLabel()
    {
        String result;

        // Every origin other than SHELF reads the store preference.
        if (origin == ContentManager.Origin.SHELF)
        {
            result = UserPreferencesManager.loadShelfSorter();
        }
        else
        {
            result = UserPreferencesManager.loadStoreSorter();
        }

        return result;
    }

    private void saveSelectedSorter()
    {
        switch (origin)
        {
            case SHELF:
                // The label is stored rather than the index; restoreSavedSorter maps it back
                // through getSorterByLabel.
                UserPreferencesManager.saveShelfSorter(selectedSorter.getLabel(), true);
                break;
            case STORE:
                UserPreferencesManager.saveStoreSorter(selectedSorter.getLabel(), true);
                break;
            default:
                break;
        }
    }

    public static SortersBottomSheet newInstance(ContentManager.Origin origin)
    {
        SortersBottomSheet dialog = new SortersBottomSheet();

        Bundle args = new Bundle();
        args.putSerializable("origin", origin);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(com.talmelin.core.R.layout.bottom_sheet_sorters, container, false);

        if (getArguments() != null)
        {
            // The origin is read here and must be set before loadSorters, which switches on it.
            origin = (ContentManager.Origin) getArguments().getSerializable("origin");
        }

        getDialog().setOnShowListener(dialog -> expandSheet(dialog));

        textSize = 14;

        // The first state matches unchecked buttons and gets a fixed colour; checked buttons use
        // the theme's primary colour.
        checkColors = new ColorStateList(
                new int[][]
                        {
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                new int[]
                        {
                                0x75000000,
                                ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue()
                        });

        radioGroup = rootView.findViewById(com.talmelin.core.R.id.sortersGroup);

        // Must run before buildSorterButtons, which uses selectedIndex to pre-check a button.
        loadSorters();

        buildSorterButtons();

        // The listener is attached after the buttons are built, so the initial setChecked does not
        // trigger onSorterSelected and re-save the sorter.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onSorterSelected(group, checkedId));

        LocalizationManager.getInstance().localizeView(rootView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        int screenWidth = getActivity().getResources().getConfiguration().screenWidthDp;

        // For example, a 800dp-wide screen gets a 600dp-wide dialog converted to pixels; at 600dp
        // or less the default width stays.
        if (screenWidth > 600)
        {
            int px = Utils.dpToPx(this.getContext(), 600);
            getDialog().getWindow().setLayout(px, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void onSorterSelected(RadioGroup group, int checkedId)
    {
        RadioButton radioBtn = group.findViewById(checkedId);
        // The tag is the button's position set in buildSorterButtons, and that position is used as
        // the sorter index.
        int index = (int) radioBtn.getTag();

        // Tapping the already selected sorter changes nothing and keeps the sheet open.
        if (index != selectedIndex)
        {
            selectedSorter = sorters.getSorterByIndex(index);
            selectedIndex = index;
            saveSelectedSorter();

            if (origin == ContentManager.Origin.SHELF)
            {
                // ShelfContentFragment handles this event by passing the label to its adapter's
                // setSorter.
                EventsManager.getEventBus().post(new ShelfSorterChangeEvent(selectedSorter.getLabel()));
            }
            else if (origin == ContentManager.Origin.STORE)
            {
                EventsManager.getEventBus().post(new StoreSorterChangeEvent(selectedSorter.getLabel()));
            }

            // Dismisses only after a real change has been saved and posted.
            dismiss();
        }
    }

    private void buildSorterButtons()
    {
        ArrayList<String> names = sorters.getTranslatedSorters();

        // Converts the 8dp and 16dp paddings to pixels once for all buttons.
        int padding8 = ImageUtils.pxFromDp(this.getContext(), 8);
        int padding16 = ImageUtils.pxFromDp(this.getContext(), 16);
        int i = 0;
        for (String name : names)
        {
            RadioButton filterBtn = new RadioButton(this.getActivity());

            filterBtn.setButtonTintList(checkColors);
            filterBtn.setId(View.generateViewId());
            filterBtn.setText(name);
            filterBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Stores the position as a boxed Integer, which onSorterSelected casts back to int.
            filterBtn.setTag(Integer.valueOf(i));
            filterBtn.setPadding(padding16, padding8, 0, padding8);

            radioGroup.addView(filterBtn);

            // For example, a selectedIndex of 2 checks the third button; -1 checks none.
            if (i == selectedIndex)
            {
                filterBtn.setChecked(true);
            }
            i++;
        }
    }
}
